/*
 * The assembly source editor: a text area whose breakpoint lines are highlighted in one colour and
 * whose marked line (the next line to run, or an error line) in another. A double-click on a line
 * toggles its breakpoint. The highlights are rebuilt from the current line starts after every
 * change to the text, the breakpoints or the mark.
 */
package sim8051;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

public class AssemblyCodeBox extends JTextArea {
	public Vector breakpoints = new Vector();	// Integer line numbers (0-based) with a breakpoint
	private int marked = -1;					// Marked line, -1 for none

	// Fills the whole width of the line holding p0, behind the text: the mark colour on the marked
	// line, the breakpoint colour on the others
	private Highlighter.HighlightPainter painter = new Highlighter.HighlightPainter(){
		public void paint(Graphics g, int p0, int p1, Shape bounds, JTextComponent c){
			try {
				Rectangle r = modelToView2D(p0).getBounds();
				g.setColor(getLineOfOffset(p0) == marked ? new Color(150, 200, 255) : new Color(255, 160, 160));
				g.fillRect(0, r.y, getWidth(), r.height);
			} catch (Exception e) {}	// Not laid out yet
		}
	};

	public AssemblyCodeBox(){
		addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				if (e.getClickCount() == 2){
					try {
						toggleBreakpoint(getLineOfOffset(viewToModel2D(e.getPoint())));
					} catch (Exception x) {}
				}
			}
		});
		getDocument().addDocumentListener(new DocumentListener(){
			public void insertUpdate(DocumentEvent e){ refresh(); }
			public void removeUpdate(DocumentEvent e){ refresh(); }
			public void changedUpdate(DocumentEvent e){ refresh(); }
		});
	} //end constructor

	public void toggleBreakpoint(int line){
		Integer i = Integer.valueOf(line);
		if (!breakpoints.remove(i)){
			breakpoints.add(i);
		}
		refresh();
	}

	public boolean isBreakpoint(int line){
		return breakpoints.contains(Integer.valueOf(line));
	}

	public void removeAllBreakpoints(){
		breakpoints.clear();
		refresh();
	}

	// Mark one line (-1: none) and scroll it into view
	public void markLine(int line){
		marked = line;
		refresh();
		try {
			scrollRectToVisible(modelToView2D(getLineStartOffset(line)).getBounds());
		} catch (Exception e) {}	// No such line, or not laid out yet
	}

	// Replace this box's highlights (not the selection's) by one per breakpoint line and the mark
	private void refresh(){
		Highlighter h = getHighlighter();
		Highlighter.Highlight[] old = h.getHighlights();
		for (int i = 0; i < old.length; i++){
			if (old[i].getPainter() == painter){
				h.removeHighlight(old[i]);
			}
		}
		Vector lines = new Vector(breakpoints);
		lines.add(Integer.valueOf(marked));
		for (int i = 0; i < lines.size(); i++){
			try {
				int p = getLineStartOffset(((Integer) lines.get(i)).intValue());
				h.addHighlight(p, p, painter);
			} catch (Exception e) {}	// Line not in the text
		}
		repaint();
	} //end method refresh
} //end class AssemblyCodeBox
