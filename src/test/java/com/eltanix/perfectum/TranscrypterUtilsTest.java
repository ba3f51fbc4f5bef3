/*
 * Checks that TranscrypterUtils.getNormalHtml turns the server's @-escapes back into HTML: named
 * and numeric forms given with @ or &, and relative ../ image sources rewritten to an absolute
 * server address.
 */
package com.eltanix.perfectum;

import static org.junit.Assert.assertEquals;

import com.eltanix.perfectum.utils.TranscrypterUtils;

import org.junit.Test;

public class TranscrypterUtilsTest {

    @Test
    public void decodesTheServersEscapesAndMakesImageSourcesAbsolute() {
        assertEquals("<p>a/b</p>", TranscrypterUtils.getNormalHtml("@lt;p@gt;a@#47;b@lt;/p@gt;"));
        assertEquals("Ққ Ҳҳ Ғғ", TranscrypterUtils.getNormalHtml("@#1178;&#1179;@nbsp;&#1202;@#1203;&nbsp;@#1170;&#1171;"));
        // "@;" turns into "&" first, so an escaped entity is decoded too.
        assertEquals("<b>", TranscrypterUtils.getNormalHtml("@;lt;b@gt;"));
        assertEquals("<img src=\"http://mobile-operator.example/img/a.png\">",
                TranscrypterUtils.getNormalHtml("@lt;img src=\"../img/a.png\"@gt;"));
    }
}
