// One clickable area of the drawn grid: a column heading (type 1) or a data cell (type 2)
public class Areadata
{
	/**
	 * Grid coordinates plus the pixel bounds of the area. The fields are package-visible, so code
	 * in the same package can change them without these getters.
	 */
	int		datacol, datarow, topy, leftx, bottomy, rightx, type;

	public Areadata(int theDatacol, int theDatarow, int theTopy, int theLeftx, int theBottomy, int theRightx, int theType)
	{
		datacol = theDatacol;
		datarow = theDatarow;
		topy = theTopy;
		leftx = theLeftx;
		bottomy = theBottomy;
		rightx = theRightx;
		type = theType;
	}

	public final int getDatacol()
	{
		return datacol;
	}

	public final int getDatarow()
	{
		return datarow;
	}

	public final int getTopy()
	{
		return topy;
	}

	public final int getLeftx()
	{
		return leftx;
	}

	public final int getBottomy()
	{
		return bottomy;
	}

	public final int getRightx()
	{
		return rightx;
	}

	public final int getType()
	{
		return type;
	}
}
