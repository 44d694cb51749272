/*
 * Keeps a stack of BaseScreen layers, paints the visible ones in push order, and routes pointer
 * input to them as CellSpec events in content coordinates, shifted by a scroll offset while a
 * viewport screen is set. A press is hit-tested across the layers and remembers its NodeContainer
 * target; drags go to the top layer and add up their distance. lastEvent keeps the previous
 * event's type (1 press, 2 release, 3 drag), which decides how the next drag or release is
 * handled.
 */
package com.jalrorel.sdk.android;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

public final class ScrollPanel extends AssetBase implements ViewHost {
	
	private Stack layers = new Stack();

	private int totalDragX = 0;

	private int totalDragY = 0;

	private int startX;

	private int startY;

	private int lastX;

	private int lastY;

	private NodeContainer focusedItem = null;

	private NodeContainer hoveredItem = null;

	private CellSpec lastEvent = null;

	private int maskColor = 0xFFFFFF;

	private BaseScreen viewport = null;

	private int scrollX = 0;

	private int scrollY = 0;

	public final BaseScreen findByName(String windowTitle) {
		// Returns the first layer in push order whose root label equals the title, or null if none
		// does.
		BaseScreen found = null;
		Enumeration e = layers.elements();
		while (e.hasMoreElements()) {
			BaseScreen w = (BaseScreen) e.nextElement();
			if (windowTitle.equals(w.rootNode.label)) {
				found = w;
				break;
			}
		}
		return found;
	}

	public final void scrollBy(int dx, int dy) {
		if (viewport == null) {
			return;
		}
		// Recording a drag-type event makes a following release count as the end of a drag.
		lastEvent = new CellSpec(this, viewport, null, false, 3, 0, 0, dx, dy,
				0);
		// When the viewport scrolls its own content, or dy is zero, the panel's offset stays as it
		// is.
		if (viewport.scrollContent(dy) || dy == 0) {
			return;
		}
		scrollY += dy;
		// Keeps scrollY within 0 and viewport height minus panel height; e.g. a viewport of 800 in
		// a panel of 480 allows 0..320.
		if (scrollY < 0) {
			scrollY = 0;
		} else if (scrollY + getHeight() > viewport.getHeight()) {
			scrollY = viewport.getHeight() - getHeight();
		}
	}

	@Override
	public final void paint(Graphics g) {
		paintLayers(g, 0);
	}

	public final void paintLayers(Graphics g, int sx) {
		if (viewport != null) {
			// The matching translate after painting restores the origin, so callers get g back
			// unshifted; with no viewport neither translate runs.
			g.translate(-scrollX, -scrollY);
		}
		Enumeration e = layers.elements();
		while (e.hasMoreElements()) {
			BaseScreen window = (BaseScreen) e.nextElement();
			if (window.rootNode.visible) {
				window.paint(g, sx);
			}
		}
		if (viewport == null) {
			return;
		}
		g.translate(scrollX, scrollY);
	}

	public final void setViewport(BaseScreen screen) {
		viewport = screen;
		scrollX = 0;
		scrollY = 0;
	}

	public final void addLayer(BaseScreen layer) {
		layers.push(layer);
	}

	@Override
	public final void onPointerPressed(int x, int y) {
		// Screen coordinates become content coordinates before hit-testing.
		int nX = scrollX + x;
		int nY = scrollY + y;
		startY = nY;
		startX = nX;
		Enumeration e = layers.elements();
		while (e.hasMoreElements()) {
			BaseScreen w = (BaseScreen) e.nextElement();
			// Layers are tested in push order, and the first visible one containing the point
			// takes the press.
			if (w.rootNode.visible
					&& Geometry.pointInRect(nX, nY, w.rootNode.left, w.rootNode.top,
							w.rootNode.left + w.getWidth(),
							w.rootNode.top + w.getHeight())) {
				// Event coordinates are relative to the layer's top-left corner.
				CellSpec event = new CellSpec(this, w, null, false, 1, nX
						- w.rootNode.left, nY - w.rootNode.top, 0);
				lastEvent = event;
				w.dispatchMessage(event);
				// If the dispatch leaves a target that is not a NodeContainer, focusedItem keeps
				// its earlier value.
				if (event.target instanceof NodeContainer) {
					focusedItem = (NodeContainer) event.target;
				}
				break;
			}
		}
	}

	@Override
	public final void onPointerReleased(int x, int y) {
		int nX = scrollX + x;
		int nY = scrollY + y;
		if (lastEvent == null || focusedItem == null) {
			return;
		}
		Enumeration e = layers.elements();
		while (e.hasMoreElements()) {
			BaseScreen w = (BaseScreen) e.nextElement();
			if (!w.rootNode.visible
					|| !Geometry.pointInRect(nX, nY, w.rootNode.left, w.rootNode.top,
							w.getWidth(), w.getHeight())) {
				continue;
			}
			CellSpec event = new CellSpec(this, w, focusedItem, false, 2, nX
					- w.rootNode.left, nY - w.rootNode.top, 0);
			// After a drag the release is not dispatched; it only carries the drag length, e.g.
			// totals of 30 and 40 give sqrt(900+1600) = 50.
			if (lastEvent.type != 3) {
				w.dispatchMessage(event);
			} else {
				event.properties = new Hashtable();
				event.properties
						.put("MSG_OPT_POINTERRELEASEDAFTERDRAG",
								new Integer(
										(int) Math.sqrt(totalDragX
												* totalDragX + totalDragY
												* totalDragY)));
			}
			// The drag totals reset only when a visible layer is hit; otherwise they keep adding
			// up.
			lastEvent = event;
			totalDragX = 0;
			totalDragY = 0;
			break;
		}
	}

	@Override
	public final void onPointerDragged(int x, int y) {
		if (layers.empty() || lastEvent == null) {
			return;
		}
		BaseScreen w = (BaseScreen) layers.peek();
		int dx = 0;
		int dy = 0;
		// After a press the delta runs from the press point in content coordinates; after a drag
		// it is the step since the last drag point in screen coordinates; any other previous event
		// ignores the drag.
		if (lastEvent.type == 1) {
			dx = scrollX + x - startX;
			dy = scrollY + y - startY;
		} else if (lastEvent.type == 3) {
			dx = x - lastX;
			dy = y - lastY;
		} else {
			return;
		}
		lastX = x;
		lastY = y;
		CellSpec event = lastEvent = new CellSpec(this, w, null, false, 3,
				x, y, dx, dy, 0);
		// Absolute values are summed per axis, so back-and-forth movement still adds to the total.
		totalDragX += Math.abs(dx);
		totalDragY += Math.abs(dy);
		w.dispatchMessage(event);
	}
}
