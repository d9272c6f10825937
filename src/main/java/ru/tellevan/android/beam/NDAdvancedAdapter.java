package ru.tellevan.android.beam;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * List adapter over a list of A. Rows are inflated from viewId and filled by fieldToData. It shows
 * the items the filter accepts (all of them when there is no filter), in comparator order when a
 * comparator is given; getList returns the whole list. After a change the shown items are
 * replaced, and the list view told, on the UI thread: at once when the change is made there.
 */
public class NDAdvancedAdapter<A> extends BaseAdapter {

	protected Activity context;
	protected int viewId;
	protected AdapterFormat<A> fieldToData;

	private List<A> list;
	private List<A> shown = new ArrayList<A>();
	private Filter<A> filter;
	private Comparator<A> comparator;

	public NDAdvancedAdapter(Activity activity, int textViewResourceId, List<A> objects,
			AdapterFormat<A> datas, Filter<A> filter, Comparator<A> comparator) {
		context = activity;
		viewId = textViewResourceId;
		fieldToData = datas;
		this.filter = filter;
		this.comparator = comparator;
		list = objects;
		shown = select();
	}

	/**
	 * The list is kept, not copied, so removals also reach the caller's list.
	 */
	public void setList(List<A> list) {
		this.list = list;
		update();
	}

	public List<A> getList() {
		return list;
	}

	/**
	 * null shows every item again.
	 */
	public void filter(Filter<A> filter) {
		this.filter = filter;
		update();
	}

	public void clear() {
		list.clear();
		update();
	}

	public void addNewItem(A item) {
		list.add(item);
		update();
	}

	public void removeItem(A item) {
		list.remove(item);
		update();
	}

	/**
	 * Applies the transformer to every item the filter accepts. A copy is walked, so the
	 * transformer may remove the item it gets.
	 */
	public void modifyItems(Filter<A> filter, ItemTransformer<A> transformer) {
		for (A item : new ArrayList<A>(list)) {
			if (filter.isOk(item)) {
				transformer.modifyItem(list, item);
			}
		}
		update();
	}

	/**
	 * The list the operation returns replaces the current one.
	 */
	public void modifyList(Operation<List<A>, List<A>> operation) {
		list = operation.calculate(list);
		update();
	}

	/**
	 * The items are selected on the calling thread; the list view reads them only once they are
	 * shown on the UI thread, together with the notification.
	 */
	private void update() {
		final List<A> selected = select();
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				shown = selected;
				notifyDataSetChanged();
			}
		});
	}

	private List<A> select() {
		List<A> selected = new ArrayList<A>();
		for (A item : list) {
			if (filter == null || filter.isOk(item)) {
				selected.add(item);
			}
		}
		if (comparator != null) {
			Collections.sort(selected, comparator);
		}
		return selected;
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public A getItem(int position) {
		return shown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = context.getLayoutInflater().inflate(viewId, parent, false);
		}
		fieldToData.setData(getItem(position), view);
		return view;
	}
}
