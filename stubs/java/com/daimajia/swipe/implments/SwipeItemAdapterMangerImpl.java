// Stand-in for the AndroidSwipeLayout library (com.daimajia.swipe), which no registry serves:
// keeps at most one row open and lets an adapter close a row by position.
package com.daimajia.swipe.implments;

import android.view.View;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.interfaces.SwipeAdapterInterface;

import java.util.HashMap;
import java.util.Map;

public class SwipeItemAdapterMangerImpl {
    private final SwipeAdapterInterface adapter;
    private final Map<Integer, SwipeLayout> layouts = new HashMap<>();
    private int openPosition = -1;

    public SwipeItemAdapterMangerImpl(SwipeAdapterInterface adapter) {
        this.adapter = adapter;
    }

    /** Registers the row's swipe layout for the position and restores its open state. */
    public void bind(View view, final int position) {
        View found = view.findViewById(adapter.getSwipeLayoutResourceId(position));
        if (!(found instanceof SwipeLayout)) {
            return;
        }
        final SwipeLayout layout = (SwipeLayout) found;
        layouts.put(position, layout);
        layout.setOnOpenListener(new SwipeLayout.OnOpenListener() {
            @Override
            public void onOpen(SwipeLayout opened) {
                if (openPosition != position) {
                    closeItem(openPosition);
                }
                openPosition = position;
            }
        });
        if (position == openPosition) {
            layout.open(false);
        } else {
            layout.close(false);
        }
    }

    public void closeItem(int position) {
        if (openPosition == position) {
            openPosition = -1;
        }
        SwipeLayout layout = layouts.get(position);
        if (layout != null) {
            layout.close(true);
        }
    }
}
