/*
 * Binds a list of Words to rows showing word and synonym, sized by a stored text-size choice. It
 * also filters those rows by a case-insensitive substring match over five fields. expressionsList
 * is the full source and filteredWordList is what the RecyclerView shows. The filter builds a new
 * list off the UI thread, then publishResults swaps it in and triggers a full rebind. Taps and
 * long presses pass the Words at the tapped position of the shown list to WordsAdapterListener.
 */
package com.ixranix.gedesp;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.WordViewHolder>
    implements Filterable {

  private Context context;
  /**
   * The full source that every filter pass searches; it is not replaced after construction.
   */
  List<Words> expressionsList;
  private WordsAdapterListener listener;
  /**
   * The displayed list. getItemCount, onBindViewHolder and both click handlers index into it, so
   * adapter positions always refer to filtered rows.
   */
  private List<Words> filteredWordList;

  RecyclerViewAdapter(Context c, List<Words> wordlist, WordsAdapterListener listener) {

    context = c;
    this.listener = listener;

    expressionsList = wordlist;
    // Both fields start as the same list, so until the first filter result arrives the adapter
    // shows every word.
    filteredWordList = wordlist;
  }

  @Override
  public WordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(context).inflate(R.layout.recycler_item, parent, false);
    return new WordViewHolder(v);
  }

  @Override
  public void onBindViewHolder(WordViewHolder holder, int position) {
    final Words word = filteredWordList.get(position);

    holder.Word.setText(word.getWord());
    holder.Synonym.setText(word.getSynonym());
    // Textsize

    int textsize = context.getSharedPreferences("pref", Context.MODE_PRIVATE).getInt("selectedtextsize", 1);

    if (textsize == 0) {
      holder.Word.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
      holder.Synonym.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    }
    if (textsize == 1) {
      holder.Word.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
      holder.Synonym.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    }
    if (textsize == 2) {
      holder.Word.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
      holder.Synonym.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }
  }

  @Override
  public int getItemCount() {
    return filteredWordList.size();
  }

  @Override
  public Filter getFilter() {
    return new Filter() {
      @Override
      protected FilterResults performFiltering(CharSequence charSequence) {
        String charString = charSequence.toString();
        // Runs off the UI thread: the result goes only to publishResults, not to the shown list.
        FilterResults filterResults = new FilterResults();
        // An empty query brings back the full list without scanning the rows.
        if (charString.isEmpty()) {
          filterResults.values = expressionsList;
        } else {
          List<Words> filteredList = new ArrayList<>();
          // Both sides are lower-cased, so the query "Ber" matches a row whose word, synonym, id,
          // example or IPA contains "ber" in any case. Each row is added at most once, in source
          // order.
          for (Words row : expressionsList) {

            // match against word, synonym, id, example or IPA
            if (row.getWord().toLowerCase().contains(charString.toLowerCase())
                || row.getSynonym().toLowerCase().contains(charString.toLowerCase())
                || row.getWordid().toLowerCase().contains(charString.toLowerCase())
                || row.getExample().toLowerCase().contains(charString.toLowerCase())
                || row.getIpa().toLowerCase().contains(charString.toLowerCase())) {
              filteredList.add(row);
            }
          }

          filterResults.values = filteredList;
        }

        return filterResults;
      }

      @Override
      protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
        // Runs on the UI thread. The list swap and notifyDataSetChanged together make the
        // RecyclerView rebind every row from the new list.
        filteredWordList = (ArrayList<Words>) filterResults.values;
        notifyDataSetChanged();
      }
    };
  }

  public interface WordsAdapterListener {
    void onListItemSelectedClick(Words word);

    void onListItemSelectedLongClick(Words word);
  }

  class WordViewHolder extends RecyclerView.ViewHolder {

    TextView Word, Ipa, Synonym;

    WordViewHolder(View itemView) {

      super(itemView);
      Word = itemView.findViewById(R.id.rv_word);
      Synonym = itemView.findViewById(R.id.rv_synonym);
      Ipa = itemView.findViewById(R.id.rv_ipa);

      itemView.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // NO_POSITION is reported while a row is being removed or before layout assigns it a
              // position; skipping it avoids calling get(-1).
              if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onListItemSelectedClick(filteredWordList.get(getAdapterPosition()));
              }
            }
          });

      itemView.setOnLongClickListener(
          new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
              if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onListItemSelectedLongClick(filteredWordList.get(getAdapterPosition()));
              }
              // Returning true marks the long press as consumed, so no ordinary click fires after
              // it.
              return true;
            }
          });
    }
  }
}
