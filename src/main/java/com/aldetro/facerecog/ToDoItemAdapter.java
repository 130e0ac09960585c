package com.aldetro.facerecog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * List adapter of vlenroll: each row of the given layout shows a user's name and creation date.
 */
public class ToDoItemAdapter extends ArrayAdapter<ToDoItem> {

  int resource;

  public ToDoItemAdapter(Context _context, int _resource, List<ToDoItem> _items) {
    super(_context, _resource, _items);
    resource = _resource;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View todoView = convertView;
    // Reuses a row the list hands back and inflates only a new one, with attachToRoot false so the
    // list adds it itself.
    if (todoView == null) {
      todoView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
    }
    ToDoItem item = getItem(position);
    // Two-digit day, month and year, with a new formatter in the default locale on each call.
    String dateString = new SimpleDateFormat("dd/MM/yy").format(item.getCreated());

    ((TextView) todoView.findViewById(R.id.row)).setText(item.getTask());
    ((TextView) todoView.findViewById(R.id.rowDate)).setText(dateString);
    return todoView;
  }
}
