/*
 * A multi-line text area inside a scroll pane that reports changes to its ActionListeners only
 * when it loses the focus. It reports only if the area is editable and the text differs from the
 * snapshot taken when the focus was gained or when setText was last called. A document filter cuts
 * input to the maximum length, where 0 or less means no limit. An empty text has the form value
 * null.
 */
package dan.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Objects;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.EventListenerList;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Mehrzeiliges Textfeld mit Rollbalken. Eine Änderung wird beim Verlassen des Feldes gemeldet.
 */
public class DanMultilineTextFieldScroll extends JScrollPane implements DanMultilineTextField
{
	private static final long serialVersionUID = 1L;

	private final JTextArea iTextArea = new JTextArea();
	private final EventListenerList iListener = new EventListenerList();
	/**
	 * The text as it was when the focus was gained or when setText was last called. focusLost
	 * compares against it to decide whether a change happened.
	 */
	private String iTextBeiFokus;
	private int iMaximumLength;

	public DanMultilineTextFieldScroll()
	{
		setViewportView(iTextArea);
		iTextArea.setLineWrap(true);
		iTextArea.setWrapStyleWord(true);
		iTextArea.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusGained(FocusEvent pEvent)
			{
				// Taking the snapshot on every focus gain means a change is reported once per
				// visit to the field, not once per keystroke.
				iTextBeiFokus = iTextArea.getText();
			}

			@Override
			public void focusLost(FocusEvent pEvent)
			{
				if (iTextArea.isEditable() && !Objects.equals(iTextBeiFokus, iTextArea.getText()))
				{
					// The snapshot is updated before the listeners are told, so a second focus
					// loss without further edits reports nothing.
					iTextBeiFokus = iTextArea.getText();
					ActionEvent lEvent = new ActionEvent(DanMultilineTextFieldScroll.this, ActionEvent.ACTION_PERFORMED, "textChanged");
					for (ActionListener lListener : iListener.getListeners(ActionListener.class))
					{
						lListener.actionPerformed(lEvent);
					}
				}
			}
		});
		((AbstractDocument)iTextArea.getDocument()).setDocumentFilter(new DocumentFilter()
		{
			@Override
			public void insertString(FilterBypass pBypass, int pOffset, String pText, AttributeSet pAttr) throws BadLocationException
			{
				// Insertions go through replace with nothing removed, so the length limit is
				// enforced in one place.
				replace(pBypass, pOffset, 0, pText, pAttr);
			}

			@Override
			public void replace(FilterBypass pBypass, int pOffset, int pLength, String pText, AttributeSet pAttr) throws BadLocationException
			{
				String lText = pText == null ? "" : pText;
				if (iMaximumLength > 0)
				{
					// The free space counts the replaced characters as already gone. For example,
					// with a maximum of 10 and 8 characters, replacing 2 of them with "abcd"
					// leaves 10 - (8 - 2) = 4, so all of it is kept. Inserting "abcd" without
					// replacing anything leaves 2, so only "ab" is kept.
					int lFrei = iMaximumLength - (pBypass.getDocument().getLength() - pLength);
					// If the document is already at or above the limit, the free space is zero or
					// less and nothing is inserted.
					lText = lText.substring(0, Math.max(0, Math.min(lFrei, lText.length())));
				}
				pBypass.replace(pOffset, pLength, lText, pAttr);
			}
		});
	}

	public void setEditable(boolean pEditable)
	{
		iTextArea.setEditable(pEditable);
	}

	@Override
	public String getText()
	{
		return iTextArea.getText();
	}

	@Override
	public void setText(String pText)
	{
		iTextArea.setText(pText);
		// Updating the snapshot here keeps a text set by the program from being reported as a user
		// change on the next focus loss.
		iTextBeiFokus = iTextArea.getText();
	}

	@Override
	public void setMaximumLength(int pMaximumLength)
	{
		// Applies only to later input; text already in the document is not shortened.
		iMaximumLength = pMaximumLength;
	}

	@Override
	public void setEnabled(boolean pEnabled)
	{
		super.setEnabled(pEnabled);
		iTextArea.setEnabled(pEnabled);
	}

	@Override
	public void setName(String pName)
	{
		super.setName(pName);
		iTextArea.setName(pName);
	}

	@Override
	public void requestFocus()
	{
		iTextArea.requestFocus();
	}

	@Override
	public void addActionListener(ActionListener pListener)
	{
		iListener.add(ActionListener.class, pListener);
	}

	@Override
	public Object getPreferredValue()
	{
		String lText = getText();
		// An empty text is null, matching the interface's rule for an empty field.
		return lText == null || lText.isEmpty() ? null : lText;
	}

	@Override
	public void setPreferredValue(Object pValue)
	{
		setText(pValue == null ? "" : pValue.toString());
	}

	@Override
	public void clearValue()
	{
		setText("");
	}
}
