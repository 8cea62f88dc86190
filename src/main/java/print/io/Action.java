package print.io;

/**
 * An action to be performed.
 */
public interface Action {

    /**
     * Performs the action.
     */
    void execute();

}
