package com.telritra.dict.lingoes.services;

import android.text.Editable;
import android.text.Html;

import kotlin.jvm.internal.Intrinsics;

import org.xml.sax.XMLReader;

public final class HtmlListTagHandler
implements Html.TagHandler {
    /**
     * Every li tag, opening and closing, flips firstItem, so a marker is written at each opening
     * one.
     */
    private boolean firstItem = true;
    private String listType;
    private int itemNumber = 1;

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        Intrinsics.checkParameterIsNotNull(output, "output");
        Intrinsics.checkParameterIsNotNull(xmlReader, "xmlReader");
        if (tag == null) {
            return;
        }
        if (Intrinsics.areEqual(tag, "ul")) {
            this.listType = "ul";
        } else if (Intrinsics.areEqual(tag, "ol")) {
            this.listType = "ol";
        }
        // Example: with listType "ol", an opening li writes "1. ", its closing li flips the flag
        // back, and the next opening li writes "2. ".
        if (Intrinsics.areEqual(tag, "li")) {
            String type = this.listType;
            boolean nextFirst = false;
            // Any type other than "ul", including none seen yet, gets a number.
            if (type != null && Intrinsics.areEqual(type, "ul")) {
                if (this.firstItem) {
                    output.append("\n\t\u2022");
                } else {
                    nextFirst = true;
                }
                this.firstItem = nextFirst;
            } else if (this.firstItem) {
                output.append("\n\t" + this.itemNumber + ". ");
                this.firstItem = false;
                // Never reset when a new list starts, so numbering continues across lists within
                // one handler.
                ++this.itemNumber;
            } else {
                this.firstItem = true;
            }
        }
    }
}
