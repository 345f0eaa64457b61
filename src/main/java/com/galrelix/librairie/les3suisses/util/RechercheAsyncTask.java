/*
 * Runs a RechercheService query for one string in the background and passes a non-null list of
 * Recherche to the download listener.
 */
package com.galrelix.librairie.les3suisses.util;

import com.galrelix.librairie.les3suisses.model.Recherche;
import com.galrelix.librairie.les3suisses.webservices.RechercheService;

import java.util.List;

public class RechercheAsyncTask extends AbstractAsynTask<String, Void, List<Recherche>> {

    private AsyncTaskListener<List<Recherche>> downloadListener;

    public void setDownloadListener(AsyncTaskListener<List<Recherche>> downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    protected List<Recherche> doInBackground(String... strings) {
        // Only the first string is used as the query.
        return RechercheService.getInstance().get(strings[0]);
    }

    @Override
    protected void onPostExecute(List<Recherche> rechercheList) {
        // super unregisters the task before the listener is called; a null result reaches no one.
        super.onPostExecute(rechercheList);
        if (rechercheList != null) {
            downloadListener.processFinish(rechercheList);
        }
    }
}
