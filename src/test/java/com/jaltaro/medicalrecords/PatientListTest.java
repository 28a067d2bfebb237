package com.jaltaro.medicalrecords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.widget.SearchView;
import android.widget.TextView;

import com.jaltaro.medicalrecords.adapter.PatientsAdapter;
import com.jaltaro.medicalrecords.entity.Patient;

import org.junit.Test;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PatientListTest extends AppTest {

    @Test
    public void firstPageShowsTwentyPatientsUnderTheirLettersAndTheBottomLoadsTheNext() {
        StickyListHeadersListView list = logInToPatientList();
        device.run(300);
        assertEquals(20, list.getCount());
        PatientsAdapter adapter = (PatientsAdapter) list.getAdapter();
        assertEquals("Adams, Jane", adapter.getItem(0).getName());
        assertEquals("A", ((TextView) adapter.getHeaderView(1, null, list)).getText().toString());
        assertEquals("B", ((TextView) adapter.getHeaderView(2, null, list)).getText().toString());

        list.setSelection(19);
        device.waitFor("the second page", () -> list.getCount() == 25);
        assertEquals("Weber, Klaus", ((Patient) list.getAdapter().getItem(24)).getName());
    }

    @Test
    public void aSearchDuringAPageLoadListsOnlyMatchingPatientsAndLaterPagesKeepTheFilterToTheirEnd() {
        StickyListHeadersListView list = logInToPatientList();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) device.view("patients_swipe_refresh");
        Toolbar toolbar = (Toolbar) device.view("toolbar");
        SearchView search = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search));
        // the stand-in answers one call at a time under its lock: holding it keeps the next page pending
        synchronized (server) {
            list.setSelection(19);
            device.run(300);
            search.setQuery("sen", true);
        }
        device.waitFor("the search result", () -> list.getCount() == 2);
        list.setSelection(1);
        device.run(500);
        assertEquals(2, list.getCount());
        assertEquals("Larsen, Freya", ((Patient) list.getAdapter().getItem(0)).getName());
        assertEquals("Olsen, Erik", ((Patient) list.getAdapter().getItem(1)).getName());
        for (int i = 0; i < 30; i++) {
            device.step();
            assertFalse("still asking for pages past the end", swipe.isRefreshing());
        }
    }
}
