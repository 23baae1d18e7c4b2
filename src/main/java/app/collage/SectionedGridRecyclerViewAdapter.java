/*
 * Turns the wrapped adapter's item positions into list positions with header rows between them.
 * setSections sorts the sections and stores each one under its list position; getItemCount,
 * getItemViewType, onCreateViewHolder and onBindViewHolder then check that map and hand every
 * other position, shifted back, to the wrapped adapter. The observer only re-notifies the list, so
 * section positions stay as the last setSections call computed them.
 */
package app.collage;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Wraps a grid adapter and inserts a header row before each Section. A section's firstPosition is
 * a position of the wrapped adapter; its header sits at firstPosition plus the number of headers
 * before it. Headers take the whole row of the RecyclerView's GridLayoutManager.
 */
public class SectionedGridRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // The wrapped adapter's view types are shifted by one so they never equal the header type.
    private static final int SECTION_TYPE = 0;

    private final Context mContext;
    private final int mSectionResourceId;
    private final int mTextResourceId;
    private final RecyclerView.Adapter mBaseAdapter;
    /**
     * Keyed by sectionedPosition. SparseArray keeps its keys ascending, and setSections appends
     * them in sorted order, so valueAt(i) walks the headers in list order; both conversion loops
     * depend on that to stop early.
     */
    private final SparseArray<Section> mSections = new SparseArray<Section>();

    public SectionedGridRecyclerViewAdapter(Context context, int sectionResourceId, int textResourceId,
                                            RecyclerView recyclerView, RecyclerView.Adapter baseAdapter) {
        mContext = context;
        mSectionResourceId = sectionResourceId;
        mTextResourceId = textResourceId;
        mBaseAdapter = baseAdapter;

        // Any change notified on the wrapped adapter rebuilds this list, headers included.
        mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });

        // The span lookup is installed only if the RecyclerView already has a GridLayoutManager
        // when this adapter is built; without it a header takes a single cell.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With a span count of 4, a header returns 4 and fills its row, while each
                    // photo takes 1 cell.
                    return isSectionHeaderPosition(position) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    private static class SectionViewHolder extends RecyclerView.ViewHolder {

        TextView title;

        SectionViewHolder(View view, int textResourceId) {
            super(view);
            title = view.findViewById(textResourceId);
        }
    }

    public static class Section {
        int firstPosition;
        int sectionedPosition;
        CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            View view = LayoutInflater.from(mContext).inflate(mSectionResourceId, parent, false);
            return new SectionViewHolder(view, mTextResourceId);
        }
        // Subtracting one undoes the shift added in getItemViewType, so the wrapped adapter gets
        // back its own view type.
        return mBaseAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header positions are the map's keys, so the same lookup both detects a header and finds
        // its title.
        if (isSectionHeaderPosition(position)) {
            ((SectionViewHolder) holder).title.setText(mSections.get(position).title);
        } else {
            mBaseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position)
                ? SECTION_TYPE
                : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    @Override
    public int getItemCount() {
        // Each section adds one row: 10 photos in 2 sections give 12 positions.
        return mBaseAdapter.getItemCount() + mSections.size();
    }

    /**
     * Sections are ordered by firstPosition; each header goes before its first item.
     */
    public void setSections(Section[] sections) {
        mSections.clear();

        // The clone keeps the caller's array order, but the Section objects are shared, and their
        // sectionedPosition is written below.
        Section[] sorted = sections.clone();
        Arrays.sort(sorted, new Comparator<Section>() {
            @Override
            public int compare(Section o, Section o1) {
                // Arrays.sort on objects is stable, so sections with equal firstPosition keep
                // their given order.
                return o.firstPosition == o1.firstPosition ? 0 : (o.firstPosition < o1.firstPosition ? -1 : 1);
            }
        });

        // offset counts the headers already placed. For example, firstPositions 0 and 3 give
        // headers at 0 and 4, items 0–2 at 1–3 and item 3 at 5. Two sections with the same
        // firstPosition get two consecutive headers.
        int offset = 0;
        for (Section section : sorted) {
            section.sectionedPosition = section.firstPosition + offset;
            mSections.append(section.sectionedPosition, section);
            ++offset;
        }

        notifyDataSetChanged();
    }

    /**
     * The list position of the wrapped adapter's item at position: position plus the headers
     * placed before it.
     */
    public int positionToSectionedPosition(int position) {
        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            // A section whose firstPosition equals position still counts, because its header comes
            // before that item. With sections at 0 and 3, item 3 gets offset 2 and lands at 5.
            if (mSections.valueAt(i).firstPosition > position) {
                break;
            }
            ++offset;
        }
        return position + offset;
    }

    private int sectionedPositionToPosition(int sectionedPosition) {
        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            // Subtracts one for each header at or before sectionedPosition; callers pass only
            // non-header positions. List position 5 with headers at 0 and 4 gives item 3.
            if (mSections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
            --offset;
        }
        return sectionedPosition + offset;
    }

    private boolean isSectionHeaderPosition(int position) {
        return mSections.get(position) != null;
    }
}
