/*
 * Extends the clustering library's default renderer for booth markers. Every marker's title is the
 * exhibitor's name. The booth whose item id matches the one given to setLinkedItemId gets a blue
 * bubble icon showing that name instead of the default pin. Any cluster that contains that booth
 * is drawn as separate markers, so the linked booth always stays visible. A null linked id keeps
 * the default behaviour for every booth.
 */
package me.welretor.ui.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

/**
 * Draws the booths' markers and clusters; the booth of the linked item (the one the map was
 * opened for) is never clustered and is labelled with the exhibitor's name.
 */
public class BoothRenderer extends DefaultClusterRenderer<ExhibitorBooth> {

    private final IconGenerator mIconGenerator;
    /**
     * Read each time a marker or cluster is rendered. Null means no booth is linked.
     */
    private String mLinkedItemId;

    public BoothRenderer(Context context, GoogleMap map, ClusterManager<ExhibitorBooth> clusterManager) {
        super(context, map, clusterManager);
        mIconGenerator = new IconGenerator(context);
        // All linked-booth icons share this one generator, so they all have the same blue bubble
        // style.
        mIconGenerator.setStyle(IconGenerator.STYLE_BLUE);
    }

    public void setLinkedItemId(String linkedItemId) {
        mLinkedItemId = linkedItemId;
    }

    @Override
    protected void onBeforeClusterItemRendered(ExhibitorBooth booth, MarkerOptions markerOptions) {
        markerOptions.title(booth.getItemName());
        if (isLinked(booth)) {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon(booth.getItemName())));
        }
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<ExhibitorBooth> cluster) {
        // One linked booth in the cluster is enough to break it up. Clusters without one are left
        // to the default size rules.
        for (ExhibitorBooth booth : cluster.getItems()) {
            if (isLinked(booth)) {
                return false;
            }
        }
        return super.shouldRenderAsCluster(cluster);
    }

    private boolean isLinked(ExhibitorBooth booth) {
        return mLinkedItemId != null && mLinkedItemId.equals(booth.getItemId());
    }
}
