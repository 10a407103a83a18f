package com.telsano;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class AboutFragmentTest extends AppTest {

    /**
     * Fails with a NullPointerException if the id is absent, or a ClassCastException if that view
     * is not a TextView.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheNameVersionAndRights() {
        View screen = screen(open(6));
        assertEquals("Telsano", text(screen, R.id.txtName));
        assertEquals("Version 1.0.0", text(screen, R.id.txtVersion));
        assertEquals("\u00a92016-2017 Telsano", text(screen, R.id.txtCompanyName));
        assertEquals("All Rights Reserved.", text(screen, R.id.txtRights));
    }
}
