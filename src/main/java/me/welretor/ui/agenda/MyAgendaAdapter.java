package me.welretor.ui.agenda;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * My Agenda's rows when its sessions have micro-sessions: sessions as cards, meetings as simple rows.
 */
public class MyAgendaAdapter extends NestedAgendaAdapter {

    public MyAgendaAdapter(Context context, Drawable bookmarkDrawable, boolean hasMicroSessions, boolean showAddToMyAgenda) {
        super(context, bookmarkDrawable, hasMicroSessions, showAddToMyAgenda);
    }

    @Override
    public int getItemViewType(int position) {
        AgendaViewModel agendaViewModel = mAgendaViewModels.get(position);
        if (agendaViewModel.type != AgendaViewModel.TYPE_DATE_HEADER && agendaViewModel.item == null) {
            return SIMPLE_AGENDA;
        }
        return super.getItemViewType(position);
    }
}
