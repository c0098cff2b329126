package com.garsatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import com.garsatec.UserPreferences.UserPreferences;
import com.garsatec.Views.CustomControls.Cover;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainScreenTest extends AppTestBase {

    private Garsatec start() throws Exception {
        Garsatec activity = Robolectric.buildActivity(Garsatec.class).setup().get();
        LinearLayout covers = (LinearLayout) activity.findViewById(R.id.covers);
        waitFor(() -> covers.getChildCount() > 0);
        return activity;
    }

    private Cover cover(Garsatec activity, int index) {
        return (Cover) ((LinearLayout) activity.findViewById(R.id.covers)).getChildAt(index);
    }

    @Test
    public void startShowsOneCoverPerPublication() throws Exception {
        serve(new File("stubs/publications"));
        Garsatec activity = start();
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.covers)).getChildCount());
        assertEquals("7", cover(activity, 0).get_TextViewNum().getText().toString());
        assertEquals("8", cover(activity, 1).get_TextViewNum().getText().toString());
    }
}
