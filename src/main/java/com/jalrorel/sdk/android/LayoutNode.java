package com.jalrorel.sdk.android;

import java.util.Enumeration;

public final class LayoutNode {

	public double coordX;
	public double coordY;
	public double coordZ;
	
	public LayoutNode leftNode = null;
	public LayoutNode rightNode = null;

	public LayoutNode topNode = null;
	public LayoutNode bottomNode = null;

	public LayoutNode parentNode = null;
	public LayoutNode firstChild = null;
	public LayoutNode lastChild = null;

	private LayoutNode pendingNode = null;

	public LayoutNode prevNode = null;
	public LayoutNode nextNode = null;
	public LayoutNode childNode = null;

	private LayoutNode pendingPrev = null;
	
	public LayoutNode focusNode = null;
	
	public LayoutNode hoverNode = null;
	
	public LayoutNode dragNode = null;
	
	private LayoutNode pendingNext = null;

	public LayoutNode selectedNode = null;
	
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
	public final LayoutNode findNodeAbove() {

		if (this.container == null || this.container.parent == null) {
			return null;
		}
		
		LayoutNode aboveNode = null;
		
		Enumeration l = this.container.parent.children.list().elements();
		
				
		while (l.hasMoreElements()) {
			LayoutNode thisNode = (LayoutNode) l.nextElement();
		
			
			if (thisNode == null || thisNode == this) {
				continue;
			}
			
			if (Geometry.intersects(this.top, this.top + this.container.getHeight() - 1, thisNode.top, thisNode.top + thisNode.container.getHeight() - 1) && thisNode.left > this.left) {
				if (aboveNode == null) {
					aboveNode = thisNode;
					continue;
				}				
				
				if (thisNode.left < aboveNode.left) {
					aboveNode = thisNode;
					continue;
				}
			}
		}
		
		return aboveNode;
	}	
	
}
