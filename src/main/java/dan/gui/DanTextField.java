package dan.gui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Objects;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Textfeld der Masken. Eine Änderung meldet das Feld mit Enter und beim Verlassen des Feldes seinen
 * ActionListenern. Ein leeres Feld hat den Wert null.
 */
public class DanTextField extends JTextField implements DanEditElement
{
	private static final long serialVersionUID = 1L;

	private String iTextBeiFokus;

	public DanTextField()
	{
		super();
		addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusGained(FocusEvent pEvent)
			{
				iTextBeiFokus = getText();
			}

			@Override
			public void focusLost(FocusEvent pEvent)
			{
				if (isEditable() && isEnabled() && !Objects.equals(iTextBeiFokus, getText()))
				{
					iTextBeiFokus = getText();
					fireActionPerformed();
				}
			}
		});
		((AbstractDocument)getDocument()).setDocumentFilter(new DocumentFilter()
		{
			@Override
			public void insertString(FilterBypass pBypass, int pOffset, String pText, AttributeSet pAttr) throws BadLocationException
			{
				replace(pBypass, pOffset, 0, pText, pAttr);
			}

			@Override
			public void replace(FilterBypass pBypass, int pOffset, int pLength, String pText, AttributeSet pAttr) throws BadLocationException
			{
				StringBuilder lZulaessig = new StringBuilder();
				for (char lZeichen : (pText == null ? "" : pText).toCharArray())
				{
					if (isZulaessig(lZeichen))
					{
						lZulaessig.append(lZeichen);
					}
				}
				pBypass.replace(pOffset, pLength, lZulaessig.toString(), pAttr);
			}
		});
	}

	/**
	 * Ob das Zeichen eingegeben werden darf (Unterklassen schränken die Zeichen ein); andere werden verworfen.
	 */
	protected boolean isZulaessig(char pZeichen)
	{
		return true;
	}

	/**
	 * Zeigt den Wert als Text; null ergibt ein leeres Feld.
	 */
	public void setText(Object pValue)
	{
		setText(pValue == null ? "" : pValue.toString());
	}

	@Override
	public void setText(String pText)
	{
		super.setText(pText);
		iTextBeiFokus = getText();
	}

	@Override
	public Object getPreferredValue()
	{
		String lText = getText();
		return lText == null || lText.isEmpty() ? null : lText;
	}

	@Override
	public void setPreferredValue(Object pValue)
	{
		setText(pValue);
	}

	@Override
	public void clearValue()
	{
		setText("");
	}

	/**
	 * Meldet eine Änderung den ActionListenern.
	 */
	void meldeAenderung()
	{
		fireActionPerformed();
	}
}
