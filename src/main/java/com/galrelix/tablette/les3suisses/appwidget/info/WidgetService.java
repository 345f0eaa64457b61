/*
 * Supplies the widget list's item factory: a ListProvider built from the application context and
 * the adapter intent.
 */
package com.galrelix.tablette.les3suisses.appwidget.info;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return (new ListProvider(this.getApplicationContext(), intent));
    }
}
