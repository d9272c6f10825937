/*
 * Contract for objects that are handed an ActionTable to use.
 */
package ru.tellevan.android.beam.ui;

public interface ActionAssigning {
    void setActionTable(ActionTable actionTable);
}
