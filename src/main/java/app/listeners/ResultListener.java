/*
 * Callback that receives an OblaLioPage result through onResult.
 */
package app.listeners;

import app.oblalio.OblaLioPage;

public interface ResultListener {

    void onResult(OblaLioPage newsView);

}
