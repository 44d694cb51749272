package com.jalrorel.sdk.android;

import java.util.Enumeration;

/**
 * A node placed at left/top for a container; the anchor fields refer to other nodes.
 */
public final class LayoutNode {

	public double coordX;
	public double coordY;
	public double coordZ;
	
	public LayoutNode vCenterAnchor = null;
	public LayoutNode hCenterAnchor = null;

	public LayoutNode leftAnchor = null;
	public LayoutNode topAnchor = null;

	public LayoutNode rightAnchor = null;
	public LayoutNode bottomAnchor = null;
	public LayoutNode rightEdgeAnchor = null;

	private LayoutNode pendingNode = null;

	public LayoutNode xPercentAnchor = null;
	public LayoutNode yPercentAnchor = null;
	public LayoutNode widthPercentAnchor = null;

	private LayoutNode pendingPrev = null;
	
	public LayoutNode leftAlignAnchor = null;
	
	public LayoutNode topAlignAnchor = null;
	
	public LayoutNode widthAnchor = null;
	
	private LayoutNode pendingNext = null;

	public LayoutNode orderAnchor = null;
	
	public int offsetLeft = 0;
	
	public int offsetRight = 0;
	public int offsetTop = 0;
	
	public int offsetBottom = 0;
	public int extraWidth = 0;
	
	private int revision = 0;

	public int left;
	public int top;

	public NodeContainer container;

	public boolean visible = true;

	public String label = "";

	public int layoutFlags = 0;
	public int relativeFlags = 0;

	public boolean shifted = false;
	public int priority = -5;

	public boolean enabled = true;

	public boolean scrollRelative = false;

	public LayoutNode(NodeContainer item, int x, int y) {
		container = item;
		left = x;
		top = y;
	}

	public LayoutNode(NodeContainer item, int x, int y, String text) {
		container = item;
		label = text;
		left = x;
		top = y;
	}
	
	/**
	 * Finds the nearest node to the right whose vertical extent overlaps this one.
	 */
	public final LayoutNode findNodeOnRight() {

		// With no container or no parent there are no siblings to search.
		if (this.container == null || this.container.parent == null) {
			return null;
		}
		
		LayoutNode nearest = null;
		
		// Every entry of the parent's children list is cast to LayoutNode, so the list must hold
		// only LayoutNode objects.
		Enumeration others = this.container.parent.children.list().elements();
		
				
		while (others.hasMoreElements()) {
			LayoutNode other = (LayoutNode) others.nextElement();
		
			
			if (other == null || other == this) {
				continue;
			}
			
			// Vertical ranges are inclusive, with bottom = top + height - 1. Only nodes whose left
			// edge is strictly right of this node's left edge count.
			if (Geometry.intersects(this.top, this.top + this.container.getHeight() - 1, other.top, other.top + other.container.getHeight() - 1) && other.left > this.left) {
				if (nearest == null) {
					nearest = other;
					continue;
				}				
				
				// On equal left edges the first one found is kept.
				if (other.left < nearest.left) {
					nearest = other;
					continue;
				}
			}
		}
		
		return nearest;
	}	
	
}
