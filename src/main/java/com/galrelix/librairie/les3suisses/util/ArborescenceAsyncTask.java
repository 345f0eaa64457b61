/*
 * Loads the Rayon list for one parent Rayon from CollectionService in the background and hands a
 * non-null result to the callback.
 */
package com.galrelix.librairie.les3suisses.util;

import com.galrelix.librairie.les3suisses.model.Rayon;
import com.galrelix.librairie.les3suisses.webservices.CollectionService;

import java.util.List;

public class ArborescenceAsyncTask extends AbstractAsynTask<Rayon, Void, List<Rayon>> {

    private AsyncTaskListener<List<Rayon>> callback;

    public void setCallback(AsyncTaskListener<List<Rayon>> callback) {
        this.callback = callback;
    }

    @Override
    protected List<Rayon> doInBackground(Rayon... rayons) {
        // Only the first argument is used.
        return CollectionService.getInstance().get(rayons[0]);
    }

    @Override
    protected void onPostExecute(List<Rayon> rayons){
        // super removes the task from the shared registry before the callback runs.
        super.onPostExecute(rayons);
        if(rayons != null) {
            callback.processFinish(rayons);
        }
    }
}
