/*
 * Reads an indentation-based YAML-like text file line by line into a tree of Node objects, each
 * holding a name, an optional value and its indent. getNode then looks up nodes by slash-separated
 * names. Line measures the indent and turns "- " list markers into spaces, NVP splits the trimmed
 * text at its first colon, and parse places each line relative to the last node by comparing
 * indents. List items become extra nodes named "#", with their content nested one level deeper.
 */
package com.fendenor.tafj.component;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class YamlDocument {

	private final File fSource;
	private final String topName;
	private final Node top;
	
    /**
     * Parses one fixed file, then prints the whole tree and then the "paths" subtree.
     */
    public static void main(String[] args) throws Exception {
    	File f = new File("/home/developer/Workspaces/workspace-Test/Party/MDLPTY_Party/Definition/Party30.yaml");
    	YamlDocument yaml = new YamlDocument(f);
    	System.out.println(yaml.toString());
    	System.out.println();
    	System.out.println(yaml.getNode("paths"));
    }

    public YamlDocument(File file) throws Exception {
    	fSource = file;
    	String s = file.getName();
    	int idx = s.lastIndexOf('.');
    	// Only the last extension is dropped, and a name starting with its only dot, such as ".x",
    	// is kept whole.
    	if(idx>0) s=s.substring(0,idx);
    	topName = s;
    	top = parse();
    }
    
    /**
     * Follows names from the top node one level per segment, taking the first child with each
     * name, so "paths/#" reaches the first list item under paths; returns null as soon as a
     * segment is missing.
     */
    public Node getNode(String sPath) {
    	String[] aS = sPath.split("/");
    	Node node = top;
    	for(String sNode : aS) {
    		node = node.getChild(sNode);
    		if(node==null) return null;
    	}
    	return node;
    }
    
    private Node parse() throws Exception {
        // read stream
        BufferedReader br=null;
        Line previousLine=null;
        try {
            br = new BufferedReader(new FileReader(fSource));
            String s;
        	int ident=0;
            int prevLineIdentLevel=0;
            int idLevel=-1;
            // The top node gets indent -1 because it has no parent, so every real line, whose
            // indent is at least 0, is deeper and can attach under it.
            Node top = new Node(null, new Line("top:"));
            Node parent = top;
            while ((s = br.readLine()) != null) {
            	// Blank or all-space lines are skipped, so identLevel never returns -1 for a line
            	// handled here.
            	if(s.trim().length()==0) continue;
            	
            	Line line = new Line(s);
            	boolean hasTranslated;
            	// A list line runs through this loop twice. "  - name: x" first becomes an
            	// anonymous node "#" at indent 3, then its rebuilt form "    name: x" at indent 4
            	// is added as that node's child.
            	do {
            		hasTranslated = line.isAnonymous();
	    
	            	int cpo = line.ident;
	        	    if(cpo > parent.ident) {
	        	    	// increasing ident : add line as a child of current node
	    	    		Node node = new Node(parent, line);
	        	    	parent.addChild(node);
	        	    	parent = node;
	        	    } else if (cpo==parent.ident) {
	        	    	// same ident : add line as a brother of current node
	    	    		Node node = new Node(parent.parent, line);
	        	    	parent.parent.addChild(node);
	        	    	parent = node;
	        	    } else {
	        	    	// decreasing ident : add as a brother node to first node with same ident (always exists at least top node)
	        	    	Node ancestor = parent.getAncestor(line.ident);
	    	    		Node node = new Node(ancestor.parent, line);
	        	    	ancestor.parent.addChild(node);
	        	    	parent = node;
	        	    }
	        	    if(hasTranslated) {
	        	    	line=line.unanonymousIt();
	        	    }
            	}
            	while(hasTranslated);
            }
            return top;
        } finally {
            if(br!=null) {
            	br.close();
            }
        }
    }
    
    @Override
    public String toString() {
    	return top.toString();
    }
    
    class Node {
    	private final List<Node> children;
    	private final Node parent;
    	private final String name;
    	private final String value;
    	private final int ident;
    	private final boolean isAnonymous;
    	
    	private Node(Node parent, Line line) {
    		this.children=new ArrayList<Node>();
    		// The indent is taken from the line except for the parentless top node.
    		this.ident=(parent==null?-1:line.ident);
    		this.name=line.getName();
    		this.value=line.getValue();
    		this.parent=parent;
    		this.isAnonymous=line.isAnonymous();
    	}
    	
    	protected Node getChild(String sName) {
    		for(Node node : this.children) {
    			if(node.getName().equals(sName)) {
    				return node;
    			}
    		}
    		return null;
    	}
    	
    	protected List<Node> getChildren() {
    		return this.children;
    	}

    	protected boolean isAnonymous() {
    		return this.isAnonymous;
    	}
    	
    	protected String getName() {
    		return this.name;
    	}
    	
    	protected String getValue() {
    		return this.value;
    	}
    	
    	/**
    	 * Returns the first node on the way up whose indent is at most the given one; if the walk
    	 * runs past the root, it falls back to this node itself.
    	 */
    	private Node getAncestor(int ident) {
    		Node node=this;
    		while(node!=null && node.ident>ident) {
    			node = node.parent;
    		}
    		if(node==null) return this;
    		return node;
    	}
    	
    	private void addChild(Node node) {
    		children.add(node);
    	}
    	
    	protected boolean isRESTVerb() {
    		if("get".equals(this.name)) {
    			return true;
    		}
    		if("put".equals(this.name)) {
    			return true;
    		}
    		if("post".equals(this.name)) {
    			return true;
    		}
    		if("delete".equals(this.name)) {
    			return true;
    		}
    		return false;
    	}
    	
    	protected boolean isExtension() {
    		return this.name.startsWith("x-");
    	}
    	
    	@Override
    	public String toString() {
    		StringBuilder sb = new StringBuilder();
    		// Writes one dash per indent column, then the name and the quoted value if there is
    		// one, followed by each child on its own line.
    		for(int i=0;i<this.ident;i++) {
    			sb.append("-");
    		}
    		sb.append(" "+name+":"+(value==null?"":(" '"+value+"'")));
    		for(Node child : this.children) {
    			sb.append("\n"+child.toString());
    		}		
    		return sb.toString();
    	}
    }
    	
    /**
     * Counts leading spaces only, so a tab counts as content; returns -1 for null or for a line of
     * spaces.
     */
    private static int identLevel(String sLine) {
    	if(sLine==null) return -1;
    	for(int i=0;i<sLine.length();i++) {
    		if(sLine.charAt(i)!=' ') {
    			return i;
    		}
    	}
    	return -1;
    }
    
    class Line {
        final String line;
        final String trimLine;
        final int ident;
        final NVP nvp;
    	private boolean isAnonymous=false;
    	
    	private Line(String s) {

    		// management of anonymous arrays
    		if(s.trim().startsWith("- ")) {
    			// The first "- " is turned into spaces, so the content keeps its column. The
    			// line's indent is set one less, which places the "#" node just above its content.
    			int idx = s.indexOf("- ");
    			s=s.substring(0,idx)+" "+s.substring(idx+1);
	    	    ident=YamlDocument.identLevel(s)-1;
	    	    isAnonymous = true;
    		} else {
    			ident=YamlDocument.identLevel(s);
    		}
    		
            this.line=s;
            this.trimLine = line.trim();
            this.nvp = new NVP(this);
    	}
    	
    	private boolean isAnonymous() {
    		return isAnonymous;
    	}
    	
    	private Line unanonymousIt() {
    		return new Line(line);
    	}
    	
    	public String getName() {
    		if(isAnonymous) {
    			return "#";
    		}
    		return nvp.name;
    	}

    	public String getValue() {
    		if(isAnonymous) {
    			return "";
    		}
    		return nvp.value;
    	}

    	public int getIdentLevel() {
    		return this.ident;
    	}
    	
    	public String trim() {
			return trimLine;
    	}

    	@Override
    	public String toString() {
    		return this.line;
    	}
    }
    
    class NVP {
        final String name;
        final String value;
        
        public NVP(Line line) {
			// Takes the name from the last space before the first colon, so "'get': x" gives name
			// get and value x, and "a: b: c" gives name a and value "b: c". A colon at the end
			// gives a null value, and with no colon, or a colon first, the whole line becomes the
			// name.
			int idx = line.trimLine.indexOf(':');
			if(idx>0) {
				int idx2 = line.trimLine.lastIndexOf(' ',idx);
				if(idx2<0) idx2=0;
				name = line.trimLine.substring(idx2,idx).replace("'", "").trim();
				value = (idx<(line.trimLine.length()-1) ? line.trimLine.substring(idx+1).replace("'", "").trim() : null);
			} else {
				name = line.trimLine.replace("'","");
				value = null;
			}
        }
        
        @Override
        public String toString() {
        	return "("+name+", "+value+")";
        }
    }
}
