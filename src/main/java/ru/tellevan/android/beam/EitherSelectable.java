package ru.tellevan.android.beam;

/**
 * An Either that can be selected, such as a chat row holding a message or a date. It starts
 * unselected.
 */
public class EitherSelectable<A,B> extends Either<A,B> implements Selectable {

	private boolean selected = false;

	public EitherSelectable(A a, B b)
	{
		super(a, b);
	}

	@Override
	public boolean isSelected()
	{
		return selected;
	}

	@Override
	public void setSelected(boolean isSelected)
	{
		selected = isSelected;
	}

	@Override
	public void changeSelection()
	{
		selected = !selected;
	}
}
