/*
 * Builds booths from one-row cursors and asks WayfinderDijkstraImpl.findPath for the route from
 * one booth's centre to another's. Two helpers check the result: length sums the segments, and
 * avoids samples them against a booth's inside. The cases are a clear straight line, a detour
 * round the nearer end of a wall, a wall made of two touching booths, and a destination boxed in
 * so that the result is an empty list.
 */
package me.welretor.map;

import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import me.welretor.ui.map.ExhibitorBooth;
import me.welretor.ui.map.Wayfinder;
import me.welretor.ui.map.WayfinderDijkstraImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The walking path between two booths: shortest around the other booths, never through them, or none.
 */
@RunWith(RobolectricTestRunner.class)
public class WayfinderDijkstraImplTest {

    /**
     * Makes a booth from a one-row MatrixCursor that uses the class's own projection; the row
     * gives the corner x, y and then x + width, y + height, so booth("1", 100, 480, 40, 40)
     * reaches to (140, 520). The cursor is closed as soon as the booth is built.
     */
    static ExhibitorBooth booth(String id, double x, double y, double width, double height) {
        MatrixCursor cursor = new MatrixCursor(ExhibitorBooth.ExhibitorBoothListQuery.PROJECTION);
        cursor.addRow(new Object[]{id, "B" + id, "L1", x, y, x + width, y + height, "i" + id, "Exhibitor " + id});
        cursor.moveToFirst();
        ExhibitorBooth booth = new ExhibitorBooth(cursor, null);
        cursor.close();
        return booth;
    }

    /**
     * Sums the straight distances between consecutive points; a path of zero or one point has
     * length 0.
     */
    private static double length(List<Wayfinder.Coordinate> path) {
        double length = 0;
        for (int i = 1; i < path.size(); i++) {
            length += Math.hypot(path.get(i).getX() - path.get(i - 1).getX(), path.get(i).getY() - path.get(i - 1).getY());
        }
        return length;
    }

    /** Whether the segments of the path stay out of the booth's inside. */
    private static boolean avoids(List<Wayfinder.Coordinate> path, ExhibitorBooth booth) {
        // Each segment is sampled at t = 0, 0.01, 0.02 and so on, so a crossing shorter than about
        // a hundredth of the segment can go unseen. The strict comparisons count points on the
        // booth's edge as outside, so a path may run along a wall.
        for (int i = 1; i < path.size(); i++) {
            for (double t = 0; t <= 1; t += 0.01) {
                double x = path.get(i - 1).getX() + t * (path.get(i).getX() - path.get(i - 1).getX());
                double y = path.get(i - 1).getY() + t * (path.get(i).getY() - path.get(i - 1).getY());
                if (x > booth.getX() && x < booth.getX() + booth.getWidth()
                        && y > booth.getY() && y < booth.getY() + booth.getHeight()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Test
    public void pathGoesStraightBetweenFreeBoothsAndAroundAWallBetweenThem() {
        ExhibitorBooth from = booth("1", 100, 480, 40, 40);
        ExhibitorBooth to = booth("2", 860, 480, 40, 40);
        ExhibitorBooth far = booth("3", 400, 100, 40, 40);

        // With no booth between them the path is just the two centres: (100 + 20, 480 + 20) =
        // (120, 500) and (880, 500).
        List<Wayfinder.Coordinate> straight = new WayfinderDijkstraImpl().findPath(from, to, Arrays.asList(from, to, far));
        assertEquals(2, straight.size());
        assertEquals(120, straight.get(0).getX(), 0.001);
        assertEquals(500, straight.get(0).getY(), 0.001);
        assertEquals(880, straight.get(1).getX(), 0.001);

        // a wall from y=300 to y=900 between them: the way round its top end is the shorter one
        ExhibitorBooth wall = booth("4", 480, 300, 40, 600);
        List<Wayfinder.Coordinate> around = new WayfinderDijkstraImpl().findPath(from, to, Arrays.asList(from, to, far, wall));
        assertTrue(avoids(around, wall));
        // The tightest detour runs from (120, 500) up to the wall's corner (480, 300), which is
        // hypot(360, 200) ≈ 411.8, then 40 across the top, then the same 411.8 down from (520,
        // 300) to (880, 500), about 863.7 in all; the path may be up to 9% longer than that.
        double shortest = 2 * Math.hypot(360, 200) + 40;
        assertTrue(length(around) >= shortest - 1);
        assertTrue("too long: " + length(around), length(around) < shortest * 1.09);
        // No point below the start's y = 500 means the path went over the end at y = 300 and not
        // round the one at y = 900, which would cost 2 * hypot(360, 400) + 40 ≈ 1116.
        for (Wayfinder.Coordinate c : around) {
            assertTrue(c.getY() <= 500);
        }
        assertEquals(880, around.get(around.size() - 1).getX(), 0.001);
        assertEquals(500, around.get(around.size() - 1).getY(), 0.001);
    }

    @Test
    public void boothsThatTouchMakeOneWallAndAnEnclosedBoothHasNoPath() {
        ExhibitorBooth from = booth("1", 100, 480, 40, 40);
        ExhibitorBooth to = booth("2", 860, 480, 40, 40);
        // two booths touching at y=500 block x=480..520 from y=0 to y=1000: the floor's border is the only way
        ExhibitorBooth upper = booth("3", 480, 0, 40, 500);
        ExhibitorBooth lower = booth("4", 480, 500, 40, 500);
        // The touching booths fill x 480..520 over y 0..1000 with no gap at y = 500, so the path
        // must reach y ≤ 0 or y ≥ 1000: at least 500 away from y = 500 and 500 back, hence over
        // 1000.
        List<Wayfinder.Coordinate> path = new WayfinderDijkstraImpl().findPath(from, to, Arrays.asList(from, to, upper, lower));
        assertFalse(path.isEmpty());
        assertTrue(avoids(path, upper) && avoids(path, lower));
        assertTrue(length(path) > 1000);

        // the destination closed in by four booths
        List<ExhibitorBooth> closedIn = Arrays.asList(from, to,
                booth("5", 840, 460, 80, 10), booth("6", 840, 530, 80, 10),
                booth("7", 840, 460, 10, 80), booth("8", 910, 460, 10, 80));
        // The four strips enclose x 840..920, y 460..540 around the destination at 860..900,
        // 480..520, leaving no way in; findPath then returns an empty list.
        assertTrue(new WayfinderDijkstraImpl().findPath(from, to, closedIn).isEmpty());
    }
}
