// Stand-in for squidb's SquidCursor (not served by any registry): a Cursor over the rows of model type T.
package com.yahoo.squidb.data;

import android.database.Cursor;
import android.database.CursorWrapper;

public class SquidCursor<T> extends CursorWrapper {

    public SquidCursor(Cursor cursor) {
        super(cursor);
    }
}
