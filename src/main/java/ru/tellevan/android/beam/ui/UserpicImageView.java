/*
 * Image view that waits for userpic events and shows the first bitmap whose id matches the one it
 * was given. Setting a new id re-arms it for one more image.
 */
package ru.tellevan.android.beam.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.ui.events.Userpic;
import ru.tellevan.android.beam.ui.events.UserpicListener;

public class UserpicImageView extends ImageView implements UserpicListener {

	private long imageId = -10;
	/**
	 * Set once a matching bitmap is shown. After that, further events are ignored until
	 * setUserpicId is called again.
	 */
	private boolean imageSet = false;

    public UserpicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserpicImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	public void setUserpicId(long userpicId) {
		imageId = userpicId;
		imageSet = false;
	}
	
	public long getUserpicId() {
		return imageId;
	}

	@Override
	public void onEventReceived(Event<Userpic> event) {
		if (!imageSet) {
			Userpic pic = event.getData();
			// Events for other ids, or with a null bitmap, leave the view unchanged and keep it
			// waiting.
			if (pic.getId() == imageId &&
					event.getData().getPic() != null) {
				setImageBitmap(pic.getPic());
				imageSet = true;
			}
		}
	}
}
