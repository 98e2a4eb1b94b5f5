/*
 * Binds effect names into item_voice rows and marks exactly one row as selected, tracking that row
 * by position.
 */
package tai.mengzhu.circle.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.yemfno.hhinag.iss.R;

import java.util.List;

import tai.mengzhu.circle.entity.TransformTypeModel;

/** The voice effects of the audio screen; the chosen one shows selected. */
public class TransformAdapter extends BaseQuickAdapter<TransformTypeModel, BaseViewHolder> {
    /**
     * The first effect starts out selected.
     */
    private int selectPosition = 0;

    public TransformAdapter(List<TransformTypeModel> types) {
        super(R.layout.item_voice, types);
    }

    /** Selects the item; true when that changes the selection. */
    public boolean select(int position) {
        // A repeated tap returns false and rebinds nothing, so callers can ignore it.
        if (position == selectPosition) return false;
        int old = selectPosition;
        selectPosition = position;
        // Only the old row and the new row are rebound, which moves the highlight.
        notifyItemChanged(old);
        notifyItemChanged(position);
        return true;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    @Override
    protected void convert(BaseViewHolder holder, TransformTypeModel type) {
        holder.setText(R.id.name, type.getName());
        // Compares layout positions, so the highlight follows the row's place in the list.
        holder.itemView.setSelected(holder.getLayoutPosition() == selectPosition);
    }
}
