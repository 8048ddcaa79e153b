/*
 * Binds a list of SongDetails to row_layout rows in a RecyclerView, one row per entry. Each row's
 * text is split at the first '#' into two paragraphs, and row backgrounds alternate by position.
 */
package j.radha2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class DataAdapter extends RecyclerView.Adapter<DataAdapter.ViewHolder>
{
    private final ArrayList<SongDetails> song_names;

    private int position=0;

    public DataAdapter(ArrayList<SongDetails> song_names)
    {
        this.song_names = song_names;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        this.position = position;

        // A limit of 2 gives at most two parts, e.g. "A#B#C" yields "A" and "B#C"; text without
        // '#' yields one part and is shown unchanged.
        String result[] = song_names.get(position).getText().split("#", 2);

        if (result.length != 1) // text has two parts separated by '#'
        {
            holder.text.setText(result[0]+"\n\n" + result[1]);
        } else {
            holder.text.setText(song_names.get(position).getText());
        }


        // Position 0, 2, 4 and so on get PowderBlue, odd positions MintCream.
        if (position % 2 == 0) {
            holder.itemView.setBackgroundResource(R.color.PowderBlue);
        } else {
            holder.itemView.setBackgroundResource(R.color.MintCream);
        }
    }

    @Override
    public int getItemCount() {
        return song_names.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        final TextView text;

        ViewHolder(View view) {
            super(view);
            text = view.findViewById(R.id.text);
        }
    }
}
