package me.welretor.ui.map;

import java.util.List;

/**
 * Finds the walking path between two booths of a level, around the other booths.
 */
public abstract class Wayfinder {

    /**
     * @return the path's coordinates (booth coordinates) from the centre of fromBooth to the
     * centre of toBooth, or an empty list when no path exists.
     */
    public abstract List<Coordinate> findPath(ExhibitorBooth fromBooth, ExhibitorBooth toBooth,
            List<ExhibitorBooth> allBooths);

    public static class Coordinate {
        private final double mX;
        private final double mY;

        public Coordinate(double x, double y) {
            mX = x;
            mY = y;
        }

        public double getX() {
            return mX;
        }

        public double getY() {
            return mY;
        }
    }
}
