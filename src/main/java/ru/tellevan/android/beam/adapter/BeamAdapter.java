/*
 * List adapter whose rows can be marked and then deleted, either the marked ones or all of them,
 * after a confirmation dialog. In normal state a row click goes to a BeamItemClickListener, and a
 * long click switches to selecting state with that row marked; in selecting state clicks toggle
 * marks instead. Each state change and each toggle asks the optional
 * InteractionBeamAdapterWithHeader to reload its header. Deletion calls beamDelete on each item,
 * removes it and returns to normal state. One BeamDialog instance serves both confirmations, so
 * its data is reset just before each show.
 */
package ru.tellevan.android.beam.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import ru.tellevan.android.beam.BeamAdapterFormat;
import ru.tellevan.android.beam.BeamDeletable;
import ru.tellevan.android.beam.Filter;
import ru.tellevan.android.beam.HeaderAdapter;
import ru.tellevan.android.beam.NDAdvancedHeaderAdapter;
import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.Selectable;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.ui.BeamDialog;
import ru.tellevan.android.beam.ui.BeamDialogClickListener;
import ru.tellevan.android.beam.ui.BeamDialogData;
import ru.tellevan.android.beam.ui.events.HeaderSetupEventData;

/** Адаптер списка, в котором элементы можно отмечать и удалять (выбранные или все сразу, с диалогом подтверждения).
 *
 * Класс хранит в себе информацию об 2-х состояниях - стандартное, когда элементы еще не выбраны, и состояние выбора, когда элементы можно отмечать или снимать отметку.
 */


public class BeamAdapter<A extends Selectable & BeamDeletable> extends NDAdvancedHeaderAdapter<A> {
    /**
     * Stored from the Activity passed in. getView casts it back to Activity to inflate rows, and
     * the dialog listeners pass it to the delete methods.
     */
    private Context context;
    // стандартное состояние адаптера: клики передаются в BeamItemClickListener.
    public static final int NORMAL_STATE = 0;
    // состояние выбора: клики отмечают элементы или снимают отметку. Чтобы вернуть нормальное состояние, вызывается метод setNormalState
    public static final int SELECTED_STATE = 1;

    private InteractionBeamAdapterWithHeader mInteractionBeamAdapterWithHeader;
    private int state = NORMAL_STATE;
    private BeamItemClickListener mBeamItemClickListener = null;
    private List<Integer> clickableViewIds = null; // список IDшников View, на которые можно нажать в данной записи
    /**
     * -1 means no specific view, so the whole row takes long clicks.
     */
    private int longClickableViewId = -1;

    private String deletingTitle;
    private String deletingMessage;
    /**
     * Shared by the marked-items and all-items confirmations; createAcceptDeleteDialog and
     * createAcceptAllDeleteDialog overwrite its data before each show.
     */
    private BeamDialog acceptDeleteDialog = new BeamDialog();
    private final String acceptDeleteDialogTag = "acceptDeleteDialog";
    private BeamDialogClickListener acceptDeleteDialogListener;

    private String deletingAllTitle;
    private String allDeletingMessage;
    private final String acceptAllDeleteDialogTag = "acceptAllDeleteDialog";
    private BeamDialogClickListener acceptAllDeleteDialogListener;



    public BeamAdapter(Activity context,
                          int textViewResourceId, List<A> objects,
                          BeamAdapterFormat<A> datas,
                          Filter<A> filter,
                          Comparator<A> comparator,
                          HeaderAdapter<A> headerAdapter) {
        super(context, textViewResourceId, objects, (BeamAdapterFormat<A>) datas, filter, comparator, headerAdapter);
        // Ids 0 and 1 are checked in the order in which the accept and cancel titles are passed in
        // createAcceptDeleteDialog. Id 1 only reloads the deleting header and leaves marks and
        // state unchanged.
        acceptDeleteDialogListener = new BeamDialogClickListener() {
            @Override
            public void onEventReceived(Event<Integer> event) {
                int id = event.getData();
                if (id == 0) {
                    // BeamAdapter.this.context is read when the event fires, by which time the
                    // constructor has assigned it below.
                    deleteSelectedItems(BeamAdapter.this.context);
                } else if (id == 1 &&
                        mInteractionBeamAdapterWithHeader != null) {
                    mInteractionBeamAdapterWithHeader.loadDeletingHeader();
                }
            }
        };
        // Only id 0 acts; any other id leaves items and state unchanged.
        acceptAllDeleteDialogListener = new BeamDialogClickListener() {
            @Override
            public void onEventReceived(Event<Integer> event) {
                int id = event.getData();
                if (id == 0) {
                    deleteAllItems(BeamAdapter.this.context);
                }
            }
        };

        this.context=context;
        // Both titles start from the same string resource; the four-argument delete methods can
        // replace either one.
        deletingTitle = context.getString(R.string.beam_dialog_title);
        deletingAllTitle = context.getString(R.string.beam_dialog_title);

        deletingMessage = context.getResources().getString(R.string.beam_common_dialog_text);
        allDeletingMessage = context.getResources().getString(R.string.beam_common_all_dialog_text);
    }



    public void setInteractionWithHeader(InteractionBeamAdapterWithHeader ibawh) {
        this.mInteractionBeamAdapterWithHeader = ibawh;
    }

    public void setNormalState() {
        // Unmarks each item the adapter counts, so a later selecting state starts with nothing
        // marked.
        state = BeamAdapter.NORMAL_STATE;
        for (int i = 0; i<this.getCount(); i++) {
            getItem(i).setSelected(false);
        }
        if (mInteractionBeamAdapterWithHeader != null) {
            mInteractionBeamAdapterWithHeader.loadNormalHeader();
        }
        notifyDataSetChanged();

    }

    public void setSelectingState(A datum) {
        state = BeamAdapter.SELECTED_STATE;
        // datum may be null, which enters selecting state with nothing marked.
        if (datum != null) {
            datum.setSelected(true);
        }
        if (mInteractionBeamAdapterWithHeader != null) {
            mInteractionBeamAdapterWithHeader.loadDeletingHeader();
        }

        notifyDataSetChanged();
    }

    public void setBeamItemClickListener(BeamItemClickListener listener) {
        this.mBeamItemClickListener = listener;
    }

    public void setClickableViews(List<Integer> idList) {
        this.clickableViewIds = idList;

    }

    public void setLongClickableView(int id) {
        this.longClickableViewId = id;
    }

    public int getState() {
        return state;
    }

    public List<A> getSelectedItems() {
        List<A> sel = new ArrayList<A>();
        for (int i = 0; i<this.getCount(); i++) {
            if (getItem(i).isSelected()) {
                sel.add(getItem(i));
            }
        }
        return sel;
    }

    public void deleteSelectedItems(Context context) {
        // i stays put after a removal and the loop ends on getCount. It therefore relies on
        // removeItem lowering getCount and moving the next item to index i; unmarked items advance
        // i.
        for (int i = 0; i<this.getCount();) {
            if (getItem(i).isSelected()) {
                getItem(i).beamDelete(context);
                removeItem(getItem(i));
            } else i++;
        }
        notifyDataSetChanged();
        // Also unmarks what remains, reloads the normal header and refreshes again.
        setNormalState();
    }


    public void deleteSelectedItemsWithMessage(Context context, FragmentManager manager) {
        // Deletion happens only when the dialog reports id 0 through acceptDeleteDialogListener.
        this.createAcceptDeleteDialog();
        acceptDeleteDialog.show(manager, this.acceptDeleteDialogTag);
    }

    public void deleteSelectedItemsWithMessage(Context context, FragmentManager manager, String message) {
        // The message stays in the field, so it also applies to later calls of the two-argument
        // form.
        this.deletingMessage = message;
        deleteSelectedItemsWithMessage(context, manager);
    }

    public void deleteSelectedItemsWithMessage(Context context, FragmentManager manager, String title, String message) {
        this.deletingMessage = message;
        this.deletingTitle = title;
        deleteSelectedItemsWithMessage(context, manager);
    }



    public void deleteAllItems(Context context) {
        // Same removal rule as deleteSelectedItems, without the mark check.
        for (int i = 0; i<this.getCount();) {
            getItem(i).beamDelete(context);
            removeItem(getItem(i));
        }
        notifyDataSetChanged();
        setNormalState();
    }

    public void deleteAllItemsWithMessage(Context context, FragmentManager manager) {
        this.createAcceptAllDeleteDialog();
        // Reuses acceptDeleteDialog under a separate tag, after createAcceptAllDeleteDialog has
        // loaded the all-items data and listener into it.
        this.acceptDeleteDialog.show(manager, this.acceptAllDeleteDialogTag);
    }

    public void deleteAllItemsWithMessage(Context context, FragmentManager manager, String message) {
        this.allDeletingMessage = message;
        deleteAllItemsWithMessage(context, manager);
    }

    public void deleteAllItemsWithMessage(Context context, FragmentManager manager, String title, String message) {
        this.allDeletingMessage = message;
        this.deletingAllTitle = title;
        deleteAllItemsWithMessage(context, manager);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int fPosition = position;
        View v = convertView;

        // A recycled row is reused. Otherwise viewId is inflated with the parent's layout params
        // but not attached, since the list attaches the row itself.
        if (v == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            v = inflater.inflate(this.viewId, parent, false);
        }
        final A data = getItem(position);
        A prevData;
        // The first row is compared against null, which lets the header adapter choose between a
        // header and a divider from the previous item.
        if (position>0) prevData = getItem(position-1);
        else prevData = null;

        ((BeamAdapterFormat<A>) fieldToData).setData(data, v, state);

        if (headerAdapter!= null)  {
            headerAdapter.setHeaderOrDivider(data, prevData, v);
        }

        if (clickableViewIds == null) { // если кликабельные View не заданы, клик вешается на всю запись
            setClicks(v, data, fPosition);
        } else {
            for (int i = 0; i<clickableViewIds.size(); i++) {
                // Each listed id is looked up in the row; an id that is not found gives null,
                // which setClicks skips.
                setClicks(v.findViewById(clickableViewIds.get(i)), data, fPosition);
            }
        }

        if (longClickableViewId == -1) {// если View для долгого нажатия не задан, долгое нажатие вешается на всю запись
            setLongClicks(v, data);
        } else {
            setLongClicks(v.findViewById(longClickableViewId), data);
        }
        return v;
    }

    private void setClicks(View v, final A data, final int fPosition) {
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (state==BeamAdapter.NORMAL_STATE) {
                        // mBeamItemClickListener is called without a null check, so it must be set
                        // before any click in normal state.
                        mBeamItemClickListener.onBeamItemClick(fPosition, v.getId());
                    } else if (state == BeamAdapter.SELECTED_STATE) {
                        // Toggles the item and mirrors it on the clicked view at once, without a
                        // full refresh, then reloads the deleting header.
                        data.setSelected(!data.isSelected());
                        v.setSelected(data.isSelected());
                        if (mInteractionBeamAdapterWithHeader != null) {
                            mInteractionBeamAdapterWithHeader.loadDeletingHeader();
                        }
                    }
                }
            });
            // Also applied at bind time, so a recycled view shows this item's mark rather than the
            // previous item's.
            v.setSelected(data.isSelected());
        }
    }

    private void setLongClicks(View v, final A data) {
        if (v != null) {
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (state==BeamAdapter.NORMAL_STATE) {
                        // Only a long click in normal state starts selecting, and it marks the
                        // pressed item.
                        setSelectingState(data);
                    }
                    // Returning true consumes the long click in either state, so no ordinary click
                    // follows it.
                    return true;
                }
            });
            v.setSelected(data.isSelected());
        }
    }

    public int getSelectedCount() {
        int cnt = 0;
        for (int i = 0; i<this.getCount(); i++) {
            if (getItem(i).isSelected()) {
                cnt++;
            }
        }
        return cnt;
    }

    public HeaderSetupEventData loadCommonDeleteHeader() {
        List<Integer> headerButtons = new ArrayList<>();
        headerButtons.add(6);
        headerButtons.add(5);
        // Combines the title, header buttons 6 and 5, and the marked count, which getSelectedCount
        // recomputes with a full scan.
        HeaderSetupEventData data = HeaderSetupEventData.getDeleteInitData(context.getResources().getString(R.string.beam_header_title_delete),
                headerButtons, getSelectedCount());
        return data;
    }


    /* Dialogs */

    private void createAcceptDeleteDialog() {
        String message = deletingMessage;
        String[] buttonTitles = {context.getString(R.string.beam_dialog_button_accept), context.getString(R.string.beam_dialog_button_cancel)};
        // Built fresh on each call, so it picks up any title or message set by the overloads.
        BeamDialogData phoneSelectorData = new BeamDialogData(deletingTitle, message, buttonTitles, acceptDeleteDialogListener, true);
        acceptDeleteDialog.setData(phoneSelectorData);

    }

    private void createAcceptAllDeleteDialog() {
        String message = allDeletingMessage;
        String[] buttonTitles = {context.getString(R.string.beam_dialog_button_accept), context.getString(R.string.beam_dialog_button_cancel)};
        BeamDialogData phoneSelectorData = new BeamDialogData(deletingAllTitle, message, buttonTitles, acceptAllDeleteDialogListener, true);
        acceptDeleteDialog.setData(phoneSelectorData);

    }
}
