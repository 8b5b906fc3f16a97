package id.welbebex.superbros.adventure.interfaces;

// TRANSITION EVENT LISTENER
public interface TransitionListener {

    // CALLED WHEN A TRANSITION IS DONE, WITH THE STATUS OF THE TRANSITION
    void transitionDone(int status);
}
