package com.eltanix.perfectum.utils;

public class TranscrypterUtils {

    // Decodes the escaped entities sent by the server and makes relative image sources absolute.
    public static String getNormalHtml(String input){
        // Order matters: "@;" becomes "&" before the "&" entities are decoded, so "@;lt;b@gt;"
        // turns into "&lt;b>" and then "<b>". The src rewrite runs last, on decoded text. Null
        // input throws.
        return input
                .replaceAll("@#1178;", "Қ")
                .replaceAll("@#1179;", "қ")
                .replaceAll("@#1202;", "Ҳ")
                .replaceAll("@#1203;", "ҳ")
                .replaceAll("@#1170;", "Ғ")
                .replaceAll("@#1171;", "ғ")
                .replaceAll("@nbsp;", " ")
                .replaceAll("@;", "&")
                .replaceAll("@lt;", "<")
                .replaceAll("@gt;", ">")
                .replaceAll("@#47;", "/")

                .replaceAll("&#1178;", "Қ")
                .replaceAll("&#1179;", "қ")
                .replaceAll("&#1202;", "Ҳ")
                .replaceAll("&#1203;", "ҳ")
                .replaceAll("&#1170;", "Ғ")
                .replaceAll("&#1171;", "ғ")
                .replaceAll("&nbsp;", " ")
                .replaceAll("&lt;", "<")
                .replaceAll("&gt;", ">")
                .replaceAll("&#47;", "/")

                .replace("src=\"..", "src=\"http://mobile-operator.example");
    }
}
