/*
 * Finds a path between two booths. layGrid sets the grid's origin and size from the plan and all
 * booths. markWalls turns the grid points covered by the other booths into walls. The booth
 * centres snap to their nearest nodes, and shortestPaths runs Dijkstra from the start node,
 * stopping at the goal. The previous-node links are then followed back from the goal, and only the
 * nodes where the direction changes are kept. The four grid fields are overwritten by each
 * findPath call, so layGrid must run before any other helper.
 */
package me.welretor.ui.map;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Dijkstra's shortest path over a grid laid on the floor of the level: the grid points inside
 * a booth other than the two ends are walls; moves go to the eight neighbours, never cutting
 * a wall's corner.
 */
public class WayfinderDijkstraImpl extends Wayfinder {

    /**
     * The grid spacing in booth units. A finer step resolves narrower aisles but makes more nodes.
     */
    private static final double GRID_STEP = 5;
    /**
     * The four straight moves come first, then the four diagonals. shortestPaths tells them apart
     * by both offsets being non-zero.
     */
    private static final int[][] MOVES = {
            {1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1}};

    private double mMinX;
    private double mMinY;
    private int mColumns;
    private int mRows;

    @Override
    public List<Coordinate> findPath(ExhibitorBooth fromBooth, ExhibitorBooth toBooth,
            List<ExhibitorBooth> allBooths) {
        List<Coordinate> path = new ArrayList<>();
        if (fromBooth == null || toBooth == null) {
            return path;
        }
        // With no booth list, the grid covers only the plan and the two ends, and there are no
        // walls.
        List<ExhibitorBooth> booths = allBooths != null ? allBooths : new ArrayList<ExhibitorBooth>();
        layGrid(booths, fromBooth, toBooth);

        boolean[] walls = new boolean[mColumns * mRows];
        for (ExhibitorBooth booth : booths) {
            // The two ends' own booths are not walls, otherwise their centres would be shut in.
            if (!isSameBooth(booth, fromBooth) && !isSameBooth(booth, toBooth)) {
                markWalls(walls, booth);
            }
        }
        int start = nearestNode(fromBooth.getCenterX(), fromBooth.getCenterY());
        int goal = nearestNode(toBooth.getCenterX(), toBooth.getCenterY());
        // A centre can round to a node that lies on the edge of a neighbouring booth, so both end
        // nodes are freed again after the walls are marked.
        walls[start] = false;
        walls[goal] = false;

        int[] previous = shortestPaths(walls, start, goal);
        // previous[goal] stays -1 when the goal was never reached. When start equals goal there is
        // nothing to reach, and the path is just the two centres.
        if (start != goal && previous[goal] < 0) {
            return path;
        }
        List<Integer> nodes = new ArrayList<>();
        // The links run from the goal back to the start, so the list is reversed after the start
        // is appended.
        for (int node = goal; node != start; node = previous[node]) {
            nodes.add(node);
        }
        nodes.add(start);
        Collections.reverse(nodes);

        path.add(new Coordinate(fromBooth.getCenterX(), fromBooth.getCenterY()));
        for (int i = 1; i < nodes.size() - 1; i++) {
            // keep only the turns
            if (direction(nodes.get(i - 1), nodes.get(i)) != direction(nodes.get(i), nodes.get(i + 1))) {
                int node = nodes.get(i);
                // A node's column and row give back its booth coordinates. For example, with mMinX
                // -5, column 4 is x 15.
                path.add(new Coordinate(mMinX + (node % mColumns) * GRID_STEP,
                        mMinY + (node / mColumns) * GRID_STEP));
            }
        }
        path.add(new Coordinate(toBooth.getCenterX(), toBooth.getCenterY()));
        return path;
    }

    // The floor: the plan and every booth, with a free border to walk around the outer booths
    private void layGrid(List<ExhibitorBooth> booths, ExhibitorBooth fromBooth, ExhibitorBooth toBooth) {
        double minX = 0;
        double minY = 0;
        double maxX = MapsFragment.SCALE_FACTOR;
        double maxY = MapsFragment.SCALE_FACTOR;
        List<ExhibitorBooth> all = new ArrayList<>(booths);
        all.add(fromBooth);
        all.add(toBooth);
        for (ExhibitorBooth booth : all) {
            minX = Math.min(minX, booth.getX());
            minY = Math.min(minY, booth.getY());
            maxX = Math.max(maxX, booth.getX() + booth.getWidth());
            maxY = Math.max(maxY, booth.getY() + booth.getHeight());
        }
        // The one-step margin, and the two extra columns and rows, leave free nodes outside every
        // booth. For an x extent of 0 to 100, mMinX is -5 and the grid has ceil(105 / 5) + 2 = 23
        // columns, covering x -5 to 105.
        mMinX = minX - GRID_STEP;
        mMinY = minY - GRID_STEP;
        mColumns = (int) Math.ceil((maxX - mMinX) / GRID_STEP) + 2;
        mRows = (int) Math.ceil((maxY - mMinY) / GRID_STEP) + 2;
    }

    private void markWalls(boolean[] walls, ExhibitorBooth booth) {
        // The first column is rounded up and the last one down, so only nodes on or inside the
        // booth's edges become walls. For example, for a booth from x 12 to 28 with mMinX -5, that
        // gives columns 4 to 6, which are x 15, 20 and 25.
        int firstColumn = Math.max(0, (int) Math.ceil((booth.getX() - mMinX) / GRID_STEP));
        int lastColumn = Math.min(mColumns - 1,
                (int) Math.floor((booth.getX() + booth.getWidth() - mMinX) / GRID_STEP));
        int firstRow = Math.max(0, (int) Math.ceil((booth.getY() - mMinY) / GRID_STEP));
        int lastRow = Math.min(mRows - 1,
                (int) Math.floor((booth.getY() + booth.getHeight() - mMinY) / GRID_STEP));
        for (int row = firstRow; row <= lastRow; row++) {
            for (int column = firstColumn; column <= lastColumn; column++) {
                walls[row * mColumns + column] = true;
            }
        }
    }

    private int nearestNode(double x, double y) {
        // Rounding picks the closest grid point on each axis.
        int column = (int) Math.round((x - mMinX) / GRID_STEP);
        int row = (int) Math.round((y - mMinY) / GRID_STEP);
        return row * mColumns + column;
    }

    private int[] shortestPaths(boolean[] walls, int start, int goal) {
        double[] distance = new double[walls.length];
        int[] previous = new int[walls.length];
        Arrays.fill(distance, Double.POSITIVE_INFINITY);
        Arrays.fill(previous, -1);
        distance[start] = 0;
        // The queue entries are {distance, node} pairs ordered by distance. A node can be queued
        // more than once, and any entry older than its node's best distance is skipped when it is
        // polled.
        PriorityQueue<double[]> queue = new PriorityQueue<>(64, (a, b) -> Double.compare(a[0], b[0]));
        queue.add(new double[]{0, start});
        while (!queue.isEmpty()) {
            double[] head = queue.poll();
            int node = (int) head[1];
            if (head[0] > distance[node]) {
                continue;
            }
            // When the goal is polled, its distance is final, so the rest of the grid is not
            // searched.
            if (node == goal) {
                break;
            }
            int column = node % mColumns;
            int row = node / mColumns;
            for (int[] move : MOVES) {
                int nextColumn = column + move[0];
                int nextRow = row + move[1];
                // Apart from the bounds and the target node itself, the two orthogonal neighbours
                // must be free too, so a diagonal never slips between two walls that touch at a
                // corner.
                if (nextColumn < 0 || nextRow < 0 || nextColumn >= mColumns || nextRow >= mRows
                        || walls[nextRow * mColumns + nextColumn]
                        || walls[row * mColumns + nextColumn] || walls[nextRow * mColumns + column]) {
                    continue;
                }
                int next = nextRow * mColumns + nextColumn;
                // A diagonal step costs √2 × 5 ≈ 7.07 and a straight step costs 5, so the
                // distances follow the walked length.
                double nextDistance = distance[node]
                        + (move[0] != 0 && move[1] != 0 ? Math.sqrt(2) : 1) * GRID_STEP;
                if (nextDistance < distance[next]) {
                    distance[next] = nextDistance;
                    previous[next] = node;
                    queue.add(new double[]{nextDistance, next});
                }
            }
        }
        return previous;
    }

    private int direction(int from, int to) {
        return to - from;
    }

    private static boolean isSameBooth(ExhibitorBooth booth, ExhibitorBooth end) {
        // Matching by booth id as well as by identity matters because booths that came through an
        // Intent can be separate copies of the same booth.
        return booth == end || (booth.getBoothId() != null && booth.getBoothId().equals(end.getBoothId()));
    }
}
