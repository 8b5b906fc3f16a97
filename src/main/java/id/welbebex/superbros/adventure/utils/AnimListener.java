/*
 * Forwards Spine animation events to a single callback, passing the index of the track that fired
 * each event. The other listener hooks are left empty, so start, end, interrupt, complete and
 * dispose notifications are dropped.
 */
package id.welbebex.superbros.adventure.utils;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;

public class AnimListener implements AnimationState.AnimationStateListener{

    public interface OnEventListener {
        void event(int index, Event event);
    }

    private OnEventListener callback;

    public AnimListener(OnEventListener callback) {
        this.callback = callback;
    }

    @Override
    public void start(AnimationState.TrackEntry entry) {

    }

    @Override
    public void interrupt(AnimationState.TrackEntry entry) {

    }

    @Override
    public void end(AnimationState.TrackEntry entry) {

    }

    @Override
    public void dispose(AnimationState.TrackEntry entry) {

    }

    @Override
    public void complete(AnimationState.TrackEntry entry) {

    }

    @Override
    public void event(AnimationState.TrackEntry entry, Event event) {
        // The callback is called directly with no null check, so passing null to the constructor
        // fails at the first event.
        callback.event(entry.getTrackIndex(), event);
    }
}
