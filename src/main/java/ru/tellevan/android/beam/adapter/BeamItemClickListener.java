/*
 * Receives a normal-state row click: its position and the clicked view's id.
 */
package ru.tellevan.android.beam.adapter;

public interface BeamItemClickListener {
   public void onBeamItemClick(int position, int viewId);
}
