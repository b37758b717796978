/*
 * Exercises DialogUtils inside a launched MainActivity under Robolectric, first as a single-choice
 * list with a preselected row and then as a message dialog with a list. The colours helper turns
 * each row's text colour into one character, so the selection state can be checked as a short
 * string. A one-element counter array is shared by both dialogs' confirm callbacks, so the second
 * dialog's count builds on the first.
 */
package com.renvevel.dvrPublic.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvevel.dvrPublic.CameraTestBase;
import com.renvevel.dvrPublic.MainActivity;
import com.renvevel.dvrPublic.R;
import com.renvevel.dvrPublic.adapter.DialogChoiceAdapter;

import org.junit.Test;

public class DialogUtilsTest extends CameraTestBase {

    /** The text colours of the dialog's rows. */
    private static String colours(DialogUtils dialog) {
        // Reads only the rows the ListView currently has as children, so the result reflects what
        // is laid out at the time of the call.
        ListView list = dialog.findViewById(R.id.item_list);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            int c = ((TextView) list.getChildAt(i).findViewById(R.id.item_content)).getCurrentTextColor();
            // A grey row gives "-", a row in the blue colour resource gives "B", and any other
            // colour gives "?"; for example, "-B-" means that only the middle row is highlighted.
            sb.append(c == Color.GRAY ? "-" : c == dialog.getContext().getColor(R.color.blue) ? "B" : "?");
        }
        return sb.toString();
    }

    @Test
    public void singleChoiceAndCheckboxDialogs() {
        MainActivity a = launch();
        String[] items = {"1 min", "3 min", "5 min"};
        // The counter is an array because a lambda can change an element but cannot reassign a
        // captured local.
        int[] confirmed = {0};
        DialogUtils select = new DialogUtils(a, true, "Clip length",
                new DialogChoiceAdapter(a, R.layout.item_dialog_choice, items), 1, () -> confirmed[0]++);
        select.show();
        idleFor(100);
        // The constructor argument 1 is the row that starts highlighted, which is why the middle
        // character is "B".
        assertEquals("-B-", colours(select));
        // Simulates a tap on the third row; the next assertion expects the highlight to move there
        // alone.
        shadowOf((ListView) select.findViewById(R.id.item_list)).performItemClick(2);
        idleFor(100);
        assertEquals("--B", colours(select));
        // Pressing the positive button must run the callback exactly once and also dismiss the
        // dialog.
        select.findViewById(R.id.btn_positive).performClick();
        assertEquals(1, confirmed[0]);
        assertFalse(select.isShowing());

        // currentItem is static and outlives the first dialog, so it is reset here so that the
        // next dialog starts on row 0.
        DialogUtils.currentItem = 0;
        DialogUtils checkbox = new DialogUtils(a, "Keep these?", false, null,
                new DialogChoiceAdapter(a, R.layout.item_dialog_choice, items), () -> confirmed[0]++);
        checkbox.show();
        idleFor(100);
        assertEquals("Keep these?", ((TextView) checkbox.findViewById(R.id.message)).getText().toString());
        assertEquals(View.GONE, checkbox.findViewById(R.id.btn_negative).getVisibility());
        assertEquals("B-", colours(checkbox));
        checkbox.findViewById(R.id.btn_positive).performClick();
        // Reaches 2 because the same counter already holds 1 from the first dialog.
        assertEquals(2, confirmed[0]);
        assertFalse(checkbox.isShowing());
    }
}
