/*
 * Pairs two optional values. makeA and makeB build instances that hold only one side, and the list
 * helpers collect the non-null side from each element.
 */
package ru.tellevan.android.beam;

import java.util.ArrayList;
import java.util.List;

public class Either<A,B> {
	
	private A a;
	private B b;
	
	public Either(A a, B b)
	{
		this.a = a;
		this.b = b;
	}
	
	public Either<A, B> makeA(A a)
	{
		return new Either<A,B>(a, null);
	}
	
	public Either<A, B> makeB(B b)
	{
		return new Either<A, B>(null, b);
	}

	public boolean isA()
	{
		// A side counts as present only when it is non-null, so an instance built with both values
		// reports both.
		return a != null;
	}
	
	public boolean isB()
	{
		return b != null;
	}
	
	public A getA()
	{
		return a;
	}

	public B getB()
	{
		return b;
	}
	
	public List<A> getA(List<Either<A,B>> array)
	{
		List<A> r = new ArrayList<A>();
		for (Either<A, B> e : array)
		{
			if (e.isA())
				r.add(e.getA());
		}
		return r;
	}

	public List<B> getB(List<Either<A,B>> array)
	{
		List<B> r = new ArrayList<B>();
		for (Either<A, B> e : array)
		{
			if (e.isB())
				r.add(e.getB());
		}
		return r;
	}

}
