/*
 * Lets the adapter switch the header between its normal and deleting forms.
 */
package ru.tellevan.android.beam.adapter;

public interface InteractionBeamAdapterWithHeader {

    public void loadNormalHeader();
    public void loadDeletingHeader();
}
