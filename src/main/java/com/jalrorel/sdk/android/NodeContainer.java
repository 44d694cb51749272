package com.jalrorel.sdk.android;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class NodeContainer implements ViewHost, Paintable {
    public int width;
    public int height;
    public int shiftLeft = 0;
    public int shiftRight = 0;
    public int shiftTop = 0;
    public int shiftBottom = 0;
    int scrollX = 0;
    int scrollY = 0;
    private GImage background = null;
    public NodeTable children = new NodeTable();
    public NodeContainer parent = null;
    public NodeTable messageListeners = new NodeTable();
    private NodeTable changeListeners = new NodeTable();
    public boolean autoShrink = true;
    private boolean active = true;
    public LayoutNode rootNode = new LayoutNode( this, 0, 0, "ROOT" );

    // nearest-neighbour rescale of the background to the current size
    private void rescaleBackground() {
        if (this.background != null && (this.width != this.background.getWidth() || this.height != this.background.getHeight())) {
            GImage bg = this.background;
            int nw = this.width;
            int nh = this.height;
            int n = 0;
            GImage scaled = null;

            if (bg != null && nw > 0 && nh > 0) {
                int[] pixels = new int[nw * nh];
                int[] srcRGB = bg.getPixels( 0, 0, -1, -1 );
                int dx = bg.getWidth() / nw;
                int dy = bg.getHeight() / nh * bg.getWidth() - bg.getWidth();
                int ex = bg.getWidth() % nw;
                int ey = bg.getHeight() % nh;
                int yError = 0;
                int src = 0;
                int rows = nh;
                while (rows > 0) {
                    int cols = nw;
                    int xError = 0;
                    while (cols > 0) {
                        pixels[n++] = srcRGB[src];
                        src += dx;
                        xError += ex;
                        if (xError >= nw) {
                            xError -= nw;
                            src++;
                        }
                        --cols;
                    }
                    src += dy;
                    yError += ey;
                    if (yError >= nh) {
                        yError -= nh;
                        src += bg.getWidth();
                    }

                    --rows;
                }
                scaled = GImage.createFromRgb( nw, nh, pixels );
            }
            this.background = scaled;
        }

    }


    public final void place( int x, int y, int anchor ) {
        int nx = x;
        int ny = y;

        // process the horizontal direction
        if (( anchor & 1 ) == 1) {
            nx -= this.width >> 1;
        }

        if (( anchor & 8 ) == 8) {
            nx -= this.width;
        }

        // process the vertical direction
        if (( anchor & 2 ) == 2) {
            ny -= this.height >> 1;
        }
        if (( anchor & 32 ) == 32) {
            ny -= this.height;
        }
        setRootPosition( nx, ny );
    }

    public final void setRootPosition( int x, int y ) {
        this.rootNode.left = x;
        this.rootNode.top = y;
    }

    public final int getWidth() {
        return this.width;
    }

    public void setSize( int w, int h ) {
        this.width = w;
        this.height = h;
        rescaleBackground();
    }

    public final void setWidth( int w ) {
        this.width = w;
        rescaleBackground();
    }

    public final int getHeight() {
        return this.height;
    }


    public NodeContainer( int width, int height ) {
        this.width = width;
        this.height = height;
    }


    public void paint( Graphics g, int cull ) {
        if (this.scrollX > 0) {
            this.scrollX = 0;
        }
        if (this.scrollY > 0) {
            this.scrollY = 0;
        }
        if (this.background != null) {
            background.drawRegion( g,
                    Math.abs( this.scrollX ),
                    Math.abs( this.scrollY ),
                    this.width, this.height, 0, 0, 0, 0 );
        }
        draw( g );
        for (Enumeration nodes = this.children.list().elements(); nodes.hasMoreElements(); ) {
            LayoutNode node = (LayoutNode) nodes.nextElement();
            if (node != null && node.container != null) {
                if (node.container.parent != null) {
                    NodeContainer owner = node.container.parent;
                    int savedLeft = node.offsetLeft;
                    int savedRight = node.offsetRight;
                    int savedTop = node.offsetTop;
                    int savedBottom = node.offsetBottom;
                    if (node.shifted) {
                        node.offsetLeft = node.offsetLeft + owner.shiftLeft;
                        node.offsetRight = node.offsetRight + owner.shiftRight;
                        node.offsetTop = node.offsetTop + owner.shiftTop;
                        node.offsetBottom = node.offsetBottom + owner.shiftBottom;
                    }
                    // reorder the node among its siblings according to its priority
                    if (node.priority > -5) {
                        NodeTable siblings = owner.children;
                        int pos = node.priority;
                        int lastPos = siblings.list().size() - 1;
                        if (pos == -1 || pos >= lastPos) {
                            pos = lastPos;
                        }
                        if (pos == -2) {
                            pos = 0;
                        } else if (node.priority == -3) {
                            pos = siblings.contains( node.orderAnchor ) ? siblings.positions( node.orderAnchor )[0] : -1;
                        } else if (node.priority == -4) {
                            pos = siblings.contains( node.orderAnchor ) ? siblings.positions( node.orderAnchor )[0] + (siblings.positions( node.orderAnchor )[0] == lastPos ? 0 : 1) : -1;
                        }
                        if (pos >= 0) {
                            if (pos == lastPos) {
                                String name = node.label;
                                if (name != null && siblings.byName.containsKey( name )) {
                                    siblings.order.removeElement( name );
                                    siblings.order.addElement( name );
                                }
                            } else {
                                siblings.remove( node.label );
                                String name = node.label;
                                if (name != null && node != null) {
                                    int lastIndex = siblings.order.size() - 1;
                                    if (pos >= 0 && pos <= lastIndex && !siblings.byName.containsKey( name )) {
                                        siblings.byName.put( name, node );
                                        siblings.order.insertElementAt( name, pos );
                                    }
                                }
                            }
                        }
                    } else if (node.priority < -5) {
                        node.priority = -5;
                    }
                    if (( node.layoutFlags & 1 ) != 0) {
                        if (( node.relativeFlags & 1 ) != 0 && node.hCenterAnchor != null) {
                            node.left = node.hCenterAnchor.left + node.hCenterAnchor.container.width / 2 - node.container.width / 2;
                        } else if (node.scrollRelative) {
                            node.left = Math.abs( owner.scrollX ) + owner.width / 2 - node.container.width / 2;
                        } else {
                            node.left = owner.width / 2 - node.container.width / 2;
                        }
                        if (node.left < 0) {
                            node.left = 0;
                        }
                    }
                    if (( node.layoutFlags & 2 ) != 0) {
                        if (( node.relativeFlags & 2 ) != 0 && node.vCenterAnchor != null) {
                            node.top = node.vCenterAnchor.top + node.vCenterAnchor.container.height / 2 - node.container.height / 2;
                        } else if (node.scrollRelative) {
                            node.top = Math.abs( owner.scrollY ) + owner.height / 2 - node.container.height / 2;
                        } else {
                            node.top = owner.height / 2 - node.container.height / 2;
                        }
                        if (node.top < 0) {
                            node.top = 0;
                        }
                    }
                    if (( node.layoutFlags & 256 ) != 0) {
                        if (( node.relativeFlags & 256 ) != 0 && node.xPercentAnchor != null) {
                            node.left = node.xPercentAnchor.left + (int) ((float) node.xPercentAnchor.container.width * node.coordX / 100.0D);
                        } else if (node.scrollRelative) {
                            node.left = Math.abs( owner.scrollX ) + (int) ((float) owner.width * node.coordX / 100.0D);
                        } else {
                            node.left = (int) ((float) owner.width * node.coordX / 100.0D);
                        }
                    }
                    if (( node.layoutFlags & 512 ) != 0) {
                        if (( node.relativeFlags & 512 ) != 0 && node.yPercentAnchor != null) {
                            node.top = node.yPercentAnchor.top + (int) ((float) node.yPercentAnchor.container.height * node.coordY / 100.0D);
                        } else if (node.scrollRelative) {
                            node.top = Math.abs( owner.scrollY ) + (int) ((float) owner.height * node.coordY / 100.0D);
                        } else {
                            node.top = (int) ((float) owner.height * node.coordY / 100.0D);
                        }
                    }
                    if (( node.layoutFlags & 1024 ) != 0) {
                        if (( node.relativeFlags & 1024 ) != 0 && node.widthPercentAnchor != null) {
                            node.container.setWidth( (int) ((float) node.widthPercentAnchor.container.width * node.coordZ / 100.0D) + node.extraWidth );
                        } else {
                            node.container.setWidth( (int) ((float) (node.scrollRelative ? owner.width : owner.width) * node.coordZ / 100.0D) + node.extraWidth );
                        }
                    }
                    LayoutNode neighbor;
                    if (( node.layoutFlags & 4 ) != 0) {
                        if (( node.relativeFlags & 4 ) != 0) {
                            if (node.leftAnchor != null) {
                                neighbor = node.leftAnchor;
                            } else if (node.container == null) {
                                neighbor = null;
                            } else if (node.container.parent == null) {
                                neighbor = null;
                            } else {
                                // nearest visible sibling to the left sharing a row
                                neighbor = null;
                                for (Enumeration others = node.container.parent.children.list().elements(); others.hasMoreElements(); ) {
                                    LayoutNode other = (LayoutNode) others.nextElement();
                                    if (other != null && other != node && other.visible
                                            && Geometry.intersects( node.top, node.top + node.container.height - 1, other.top, other.top + other.container.height - 1 )
                                            && other.left < node.left
                                            && (neighbor == null || other.left > neighbor.left)) {
                                        neighbor = other;
                                    }
                                }
                            }
                            if (neighbor != null) {
                                node.left = neighbor.container.width + neighbor.left + node.offsetLeft;
                            } else {
                                node.left = node.offsetLeft;
                            }
                        } else if (node.scrollRelative) {
                            node.left = Math.abs( owner.scrollX ) + node.offsetLeft;
                        } else {
                            node.left = node.offsetLeft;
                        }
                    }
                    if (( node.layoutFlags & 16 ) != 0) {
                        if (( node.relativeFlags & 16 ) != 0) {
                            if (node.rightAnchor != null) {
                                neighbor = node.rightAnchor;
                            } else {
                                neighbor = node.findNodeOnRight();
                            }
                            if (neighbor != null) {
                                node.left = neighbor.left - node.container.width - node.offsetRight;
                            } else {
                                node.left = owner.width - node.container.width - node.offsetRight;
                            }
                        } else if (node.scrollRelative) {
                            node.left = Math.abs( owner.scrollX ) + owner.width - node.container.width - node.offsetRight;
                        } else {
                            node.left = owner.width - node.container.width - node.offsetRight;
                        }
                    }
                    if (( node.layoutFlags & 8 ) != 0) {
                        if (( node.relativeFlags & 8 ) != 0) {
                            if (node.topAnchor != null) {
                                neighbor = node.topAnchor;
                            } else if (node.container == null) {
                                neighbor = null;
                            } else if (node.container.parent == null) {
                                neighbor = null;
                            } else {
                                // nearest visible sibling above sharing a column
                                neighbor = null;
                                for (Enumeration others = node.container.parent.children.list().elements(); others.hasMoreElements(); ) {
                                    LayoutNode other = (LayoutNode) others.nextElement();
                                    if (other != null && other != node && other.visible
                                            && Geometry.intersects( node.left, node.left + node.container.width - 1, other.left, other.left + other.container.width - 1 )
                                            && other.top < node.top
                                            && (neighbor == null || other.top > neighbor.top)) {
                                        neighbor = other;
                                    }
                                }
                            }
                            if (neighbor != null) {
                                node.top = neighbor.container.height + neighbor.top + node.offsetTop;
                            } else {
                                node.top = node.offsetTop;
                            }
                        } else if (node.scrollRelative) {
                            node.top = Math.abs( owner.scrollY ) + node.offsetTop;
                        } else {
                            node.top = node.offsetTop;
                        }
                    }
                    if (( node.layoutFlags & 32 ) != 0) {
                        if (( node.relativeFlags & 32 ) != 0) {
                            if (node.bottomAnchor != null) {
                                neighbor = node.bottomAnchor;
                            } else if (node.container == null) {
                                neighbor = null;
                            } else if (node.container.parent == null) {
                                neighbor = null;
                            } else {
                                // nearest sibling below sharing a column
                                neighbor = null;
                                for (Enumeration others = node.container.parent.children.list().elements(); others.hasMoreElements(); ) {
                                    LayoutNode other = (LayoutNode) others.nextElement();
                                    if (other != null && other != node
                                            && Geometry.intersects( node.left, node.left + node.container.width - 1, other.left, other.left + other.container.width - 1 )
                                            && other.top > node.top
                                            && (neighbor == null || other.top < neighbor.top)) {
                                        neighbor = other;
                                    }
                                }
                            }
                            if (neighbor != null) {
                                node.top = neighbor.top - node.container.height - node.offsetBottom;
                            } else {
                                node.top = owner.height - node.container.height - node.offsetBottom;
                            }
                        } else if (node.scrollRelative) {
                            node.top = Math.abs( owner.scrollY ) + owner.height - node.container.height - node.offsetBottom;
                        } else {
                            node.top = owner.height - node.container.height - node.offsetBottom;
                        }
                    }
                    if (( node.layoutFlags & 64 ) != 0) {
                        if (( node.relativeFlags & 64 ) != 0) {
                            if (node.rightEdgeAnchor != null) {
                                neighbor = node.rightEdgeAnchor;
                            } else {
                                neighbor = node.findNodeOnRight();
                            }
                            if (neighbor != null) {
                                if (neighbor.left - node.offsetRight > node.left) {
                                    node.container.setWidth( neighbor.left - node.left - node.offsetRight );
                                }
                            } else {
                                node.container.setWidth( owner.width - node.left - node.offsetRight );
                            }
                        } else {
                            node.container.setWidth( (node.scrollRelative ? owner.width + Math.abs( owner.scrollX ) : owner.width) - node.left - node.offsetRight );
                        }
                    }
                    if (( node.relativeFlags & 4096 ) != 0) {
                        if (node.leftAlignAnchor == null) {
                            if (node.scrollRelative) {
                                node.left = Math.abs( owner.scrollX ) + node.offsetLeft;
                            } else {
                                node.left = node.offsetLeft;
                            }
                        } else {
                            node.left = node.leftAlignAnchor.left + node.offsetLeft;
                        }
                    }
                    if (( node.relativeFlags & 8192 ) != 0) {
                        if (node.topAlignAnchor == null) {
                            if (node.scrollRelative) {
                                node.top = Math.abs( owner.scrollY ) + node.offsetTop;
                            } else {
                                node.top = node.offsetTop;
                            }
                        } else {
                            node.top = node.topAlignAnchor.top + node.offsetTop;
                        }
                    }
                    if (( node.relativeFlags & 16384 ) != 0) {
                        if (node.widthAnchor == null) {
                            node.container.setWidth( (node.scrollRelative ? owner.width : owner.width) - node.offsetLeft - node.offsetRight + node.extraWidth );
                        } else {
                            node.container.setWidth( node.widthAnchor.container.width - node.offsetLeft - node.offsetRight + node.extraWidth );
                        }
                    }
                    if (( node.relativeFlags & 65536 ) != 0) {
                        boolean shrink = owner.autoShrink;
                        owner.autoShrink = false;
                        owner.setWidth( node.left + node.container.width );
                        owner.autoShrink = shrink;
                    }
                    // fit the node's width to its rightmost visible child
                    if ((( node.relativeFlags & 262144 ) != 0 || ( node.relativeFlags & 1048576 ) != 0) && !node.container.children.byName.isEmpty()) {
                        LayoutNode rightmost = null;
                        for (Enumeration inner = node.container.children.list().elements(); inner.hasMoreElements(); ) {
                            LayoutNode child = (LayoutNode) inner.nextElement();
                            if (child.container != null && child.visible && !child.scrollRelative
                                    && (rightmost == null || child.left + child.container.width > rightmost.left + rightmost.container.width)) {
                                rightmost = child;
                            }
                        }
                        if (rightmost != null) {
                            int extent = rightmost.left + node.extraWidth + rightmost.container.width;
                            if (( node.relativeFlags & 262144 ) != 0 && extent > node.container.width) {
                                boolean shrink = node.container.autoShrink;
                                node.container.autoShrink = false;
                                node.container.setWidth( extent );
                                node.container.autoShrink = shrink;
                            }
                            if (( node.relativeFlags & 1048576 ) != 0) {
                                node.container.setWidth( extent );
                            }
                        }
                    }
                    if (node.shifted) {
                        node.offsetLeft = savedLeft;
                        node.offsetRight = savedRight;
                        node.offsetTop = savedTop;
                        node.offsetBottom = savedBottom;
                    }
                }

                int oldLeft = node.left;
                int oldTop = node.top;
                int oldWidth = node.container.width;
                int oldHeight = node.container.height;
                g.translate( this.scrollX + oldLeft, this.scrollY + oldTop );
                node.container.paint( g, cull );
                g.translate( -(this.scrollX + oldLeft), -(this.scrollY + oldTop) );
                if (node.left != oldLeft || node.top != oldTop || node.container.width != oldWidth || node.container.height != oldHeight) {
                    dispatchMessage( new CellSpec( this, null, null, true, 7, 0, 0, 0 ) );
                }
            }
        }
    }

    /** Draws the container's own content (between the background and the children); nothing for a plain container. */
    public void draw( Graphics g ) {
    }

    public final void dispatch( NodeTable listeners, Hashtable args ) {
        for (Enumeration handlers = listeners.list().elements(); handlers.hasMoreElements(); ) {
            ((MessageHandler) handlers.nextElement()).handleMessage( this, args );
        }
    }

    public void handleMessage( CellSpec message ) {
        if (message.bubbles) {
            if (this.parent != null) {
                this.parent.dispatchMessage( message );
            } else {
                route( message );
            }
        } else {
            route( message );
        }
    }

    public final void removeChild( String name ) {
        LayoutNode node = (LayoutNode) this.children.get( name );
        if (node != null) {
            this.children.remove( name );
            Hashtable args = new Hashtable();
            args.put( "ARG_NODE_CHILD_REMOVEDCHILD", node );
            dispatch( this.changeListeners, args );
        }
    }

    public final void addChild( String name, NodeContainer container, int left, int top ) {
        LayoutNode node = new LayoutNode( container, left, top );
        node.label = name;
        Hashtable args;
        if (node != null) {
            this.children.add( node.label, node );
            if (node.container != null) {
                node.container.parent = this;
                args = new Hashtable();
                args.put( "ARG_NODE_CHILD_ADDEDCHILD", node );
                dispatch( this.changeListeners, args );
            }
        }
    }

    public final LayoutNode getChild( String name ) {
        return (LayoutNode) this.children.get( name );
    }

    public void hide() {
        rootNode.visible = false;
    }


    public final void dispatchMessage( CellSpec message ) {
        if (message.target == this) {
            Hashtable args = new Hashtable();
            args.put( "ARG_MSG", message );
            dispatch( this.messageListeners, args );
        } else {
            handleMessage( message );
        }
    }

    public final void route( CellSpec message ) {
        Vector nodes = children.list();
        if (message.type == 1 || message.type == 2 || message.type == 3) {
            for (int i = nodes.size() - 1; i >= 0; i--) {
                LayoutNode neighbor = (LayoutNode) nodes.elementAt( i );

                if (neighbor.container != null && neighbor.container.rootNode.visible && Geometry.pointInRect( message.x, message.y, neighbor.left, neighbor.top, neighbor.container.width, neighbor.container.height )) {
                    int offsetX = Math.abs( neighbor.container.scrollX );
                    int offsetY = Math.abs( neighbor.container.scrollY );
                    message.x = offsetX + (message.x - neighbor.left);
                    message.y = message.y - neighbor.top + offsetY;
                    neighbor.container.dispatchMessage( message );
                    return;
                }
            }
        }
        message.target = this;
        dispatchMessage( message );
    }
}
