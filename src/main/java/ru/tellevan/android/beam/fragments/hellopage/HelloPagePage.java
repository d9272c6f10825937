package ru.tellevan.android.beam.fragments.hellopage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class HelloPagePage extends Fragment {

    private static final String LAYOUT_ID = "layout_id";

    private int id;

    /**
     * Used when the framework re-creates the fragment itself; onCreate then takes the layout id
     * back from the saved state. With id -1 the page shows no view.
     */
    public HelloPagePage() {
        id = -1;
    }
    
    public HelloPagePage(int id) {
        this.id = id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            id = savedInstanceState.getInt(LAYOUT_ID, -1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(LAYOUT_ID, id);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // Only a set layout id is inflated. Otherwise no view is returned.
        if (id!=View.NO_ID && id!=-1) {
            // найден ID разметки, который требуется отобразить, возвращаем 
            // полученный View
            return (ViewGroup) inflater.inflate(id, container, false);
        }
        
        // ID разметки не определен - фрагмент ничего не отображает 
        return null;
    }
}
