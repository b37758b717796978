/*
 * Turns raw touches on a RecyclerView into item taps and long presses. Every event the list offers
 * for interception goes through a GestureDetector, whose callbacks find the child under the touch
 * point, look up its adapter position and hand both to the listener.
 */
package com.renvevel.dvrPublic.Interface;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private static final String TAG = "RecyclerItemClickListener";

    private OnItemClickListenerInterface mListener;
    private GestureDetector gestureDetector;
    private Context context;
    private final RecyclerView recyclerView;

    public interface OnItemClickListenerInterface {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListenerInterface listener) {
        this.mListener = listener;
        this.recyclerView = recyclerView;
        this.context = context;
        gestureDetector = new GestureDetector(context,new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                View view = recyclerView.findChildViewUnder(event.getX(), event.getY());
                if(view != null && mListener != null){
                    // getChildAdapterPosition can return RecyclerView.NO_POSITION, which is -1,
                    // for a child whose adapter data is pending or removed, so listeners may
                    // receive -1.
                    int position = recyclerView.getChildAdapterPosition(view);
                    mListener.onItemClick(view,position);
                    // Returning true makes onInterceptTouchEvent claim the gesture, so the child
                    // view does not get its own click for a tap on an item.
                    return true;
                }
                return false;
            }
            @Override
            public void onLongPress(MotionEvent event) {
                View view = recyclerView.findChildViewUnder(event.getX(), event.getY());
                if(view != null && mListener != null){
                    int position = recyclerView.getChildAdapterPosition(view);
                    mListener.onItemLongClick(view,position);
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if(gestureDetector.onTouchEvent(e)){
            return true;
        }
        return false;
    }

    /**
     * Left empty: once a gesture is intercepted, its remaining events arrive here and are ignored.
     */
    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

    }


    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
