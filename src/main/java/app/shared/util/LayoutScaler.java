package app.shared.util;

import com.pelmelix.utility.ViewScaler;

/** {@link ViewScaler} under this library's name. */
public class LayoutScaler extends ViewScaler
{
}
