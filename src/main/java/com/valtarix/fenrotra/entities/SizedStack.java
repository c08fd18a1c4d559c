package com.valtarix.fenrotra.entities;

import java.util.Stack;

/**
 * A Stack that drops its oldest entries on push so that it holds at most maxSize items.
 */
public class SizedStack<T> extends Stack<T>
{
    private final int maxSize;

    public SizedStack( int size )
    {
        super();
        this.maxSize = size;
    }

    @Override
    public Object push( Object object )
    {
        //If the stack is too big, remove elements until it's the right size.
        while( this.size() >= maxSize )
        {
            // Index 0 is the bottom of a Stack, so the oldest entry is discarded first.
            this.remove( 0 );
        }
        return super.push( ( T )object );
    }
}
