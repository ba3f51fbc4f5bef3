package com.eltanix.perfectum;

/**
 * Interface for Fragment
 */
public interface IFragment {
    int getTitle();
    int getDrawerListItem();
}
