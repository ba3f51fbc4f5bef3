/*
 * Shows one page of the instruction guide: the factory stores a page index in the fragment's
 * arguments, and once the view exists that index picks a text from one string array and an image
 * from a parallel typed array. Both arrays are read at the same position, so an index past either
 * array's end throws.
 */
package com.eltanix.perfectum.fragments.instruction;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltanix.perfectum.R;

public class InstructionGuideFragment extends Fragment {
    private static final String ARGUMENT_POSITION = "arg_position";

    /**
     * Passing the index through arguments instead of a constructor lets the system rebuild the
     * fragment on the same page after recreation.
     */
    public static InstructionGuideFragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_POSITION, position);
        InstructionGuideFragment fragment = new InstructionGuideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_instruction_guide, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Relies on newInstance having set the arguments; 0 is used only when the key is absent.
        int position = getArguments().getInt(ARGUMENT_POSITION, 0);
        String[] strings = getResources().getStringArray(R.array.instruction);
        TypedArray typedArray = getResources().obtainTypedArray(R.array.instruction_images);
        TextView textView = (TextView)view.findViewById(R.id.text_view_guide);
        textView.setText(strings[position]);
        ImageView imageView = (ImageView)view.findViewById(R.id.image_view_guide);
        imageView.setImageResource(typedArray.getResourceId(position, 0));
        // The typed array is released here and must not be read after this call.
        typedArray.recycle();
    }
}
