/*
 * Callback that AudioUtil invokes when a speech synthesis session completes.
 */
package in.dormeria.dormeria.listener;

public interface SpeakListener {

    void complet();

}
