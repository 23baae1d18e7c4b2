/*
 * Looks up the card, icon, name and description views, plus a right-side image, by id once when a
 * row from the ad item layout is created, so each later bind of that row reuses these references.
 */
package app.collage;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class AdViewHolder extends RecyclerView.ViewHolder {

    CardView cardView;
    ImageView imageView;
    TextView tvName, tvInfo;
    ImageView rightBtn;

    public AdViewHolder(View view)
    {
        super(view);
        cardView = view.findViewById(R.id.card_view);
        imageView = view.findViewById(R.id.appIcon);
        tvName = view.findViewById(R.id.appName);
        tvInfo = view.findViewById(R.id.appDesc);
        rightBtn = view.findViewById(R.id.rightBtn);
    }

}
