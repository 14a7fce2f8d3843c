package me.welretor.ibeacon;

import android.content.Context;
import java.util.Collection;
import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

/* SKELETON: to be filled by its owner */
public class BeaconRangeNotifier implements RangeNotifier {
    public BeaconRangeNotifier(Context context) {
    }

    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
    }
}
