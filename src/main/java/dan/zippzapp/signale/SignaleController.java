package dan.zippzapp.signale;

import dan.controlling.basic.BasicController;

import java.util.ResourceBundle;

/**
 * Basis der Masken, die einen Bewohner zeigen (Klienten-, Bewerber-Maske): die Steuerung der Maske mit dem Bundle
 * der Unterklasse.
 */
public abstract class SignaleController extends BasicController
{
	protected SignaleController(ResourceBundle pResources)
	{
		super(pResources);
	}
}
