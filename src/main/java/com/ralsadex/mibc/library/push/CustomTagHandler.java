/*
 * Lets Html.fromHtml render list items and struck-through text. An opening li starts a new line
 * unless the text already ends in one, then adds a bullet; a closing li adds nothing. An opening
 * del, s or strike leaves an empty mark span at the current end, and the matching close turns it
 * into a strikethrough.
 */
package com.ralsadex.mibc.library.push;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;

import org.xml.sax.XMLReader;

/**
 * Tags Html.fromHtml ignores before Android N: list items become bulleted lines, and
 * del/s/strike text is struck through.
 */
public class CustomTagHandler implements Html.TagHandler {

    public CustomTagHandler(Context context) {
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if ("li".equalsIgnoreCase(tag)) {
            if (opening) {
                // At the very start no newline is added, so the first item has no blank line above
                // it.
                if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                    output.append('\n');
                }
                output.append("\u2022 ");
            }
        } else if ("del".equalsIgnoreCase(tag) || "s".equalsIgnoreCase(tag) || "strike".equalsIgnoreCase(tag)) {
            int len = output.length();
            if (opening) {
                output.setSpan(new StrikethroughSpan(), len, len, Spannable.SPAN_MARK_MARK);
            } else {
                StrikethroughSpan[] marks = output.getSpans(0, len, StrikethroughSpan.class);
                // Searches from the end and stops at the first mark, so each closing tag ends one
                // open mark.
                for (int i = marks.length - 1; i >= 0; i--) {
                    if (output.getSpanFlags(marks[i]) == Spannable.SPAN_MARK_MARK) {
                        int start = output.getSpanStart(marks[i]);
                        output.removeSpan(marks[i]);
                        // An empty element leaves no span.
                        if (start != len) {
                            output.setSpan(new StrikethroughSpan(), start, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        break;
                    }
                }
            }
        }
    }
}
