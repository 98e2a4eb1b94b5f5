/*
 * Binds plain effect names into item_voice rows, with one row marked as selected.
 */
package tai.mengzhu.circle.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.yemfno.hhinag.iss.R;

import java.util.List;

/** The effect names of the record screen; the chosen one shows selected. */
public class VoiceEffectAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    /**
     * Row 0 starts out selected.
     */
    private int selectedPosition = 0;

    public VoiceEffectAdapter(List<String> names) {
        super(R.layout.item_voice, names);
    }

    /**
     * Unlike TransformAdapter.select, this rebinds the old and new rows even when they are the
     * same row.
     */
    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    @Override
    protected void convert(BaseViewHolder holder, String name) {
        holder.setText(R.id.name, name);
        holder.itemView.setSelected(holder.getLayoutPosition() == selectedPosition);
    }
}
