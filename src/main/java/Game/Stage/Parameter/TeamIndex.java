/*
 * Holds a team reference that the editor picks from a combo box built from the level's Base
 * objects, stored as a number of length 2. The position in the combo box equals the stored number,
 * so the selected index is used directly as the value.
 */
package Game.Stage.Parameter;

import Comm.Buffer;

import Game.Stage.Base;

import LevelEdit.LevelEdit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/** a reference to a base. Stored as a number of length 2. 0 represents nothing,
 * any other number represents the team index plus one.
 */
public class TeamIndex extends ParameterBase{

   int team;

   public TeamIndex(int team)
   {
      this.team = team;
   }

   public final int getTeam(){return team;}

   /**
    * Turns the stored number into a team index: 3 gives 2, and 0, meaning none, gives -1.
    */
   public final int getZeroBased(){return team - 1;}


   public final static JComponent getInputComponent(Object input, LevelEdit owner)
   {
      if(owner.addingNew)
      {
         return new JComboBox(new Object[]{"New"});
      }
      else
      {
         ArrayList objects = owner.getObjects();

         HashMap teamTable = new HashMap(owner.countObjects(Base.class) + 1);
         teamTable.put(new Integer(0), "None");
         for(int i = 0; i < objects.size(); ++i)
         {
            if(objects.get(i) instanceof Base)
         {
            Base b = (Base)objects.get(i);
            teamTable.put(new Integer(b.sideIndex + 1), b.teamName);
         }
         }

         Vector teams = new Vector();
         // Collects names for keys 0, 1, 2 and so on up to the first missing key, so list position
         // equals stored value; with bases of sideIndex 0 and 2 only, just None and the first base
         // appear.
         for(int i = 0; teamTable.get(new Integer(i)) != null; ++i)
            teams.add(teamTable.get(new Integer(i)));

         JComboBox jcb = new JComboBox(teams);
         if(input != null)
         {
            try
            {
               // A stored team beyond the end of the list makes setSelectedIndex throw
               // IllegalArgumentException, and the catch falls back to None.
               jcb.setSelectedIndex(((TeamIndex)input).getTeam());
            }
            catch(Exception e)
            {
               jcb.setSelectedIndex(0);
            }
         }

         return jcb;
      }
   }

   public final static Object fromInputComponent(JComponent input, LevelEdit owner)
   {
      if(owner.addingNew)
      {
         // A new base takes the next number, so with two bases already placed it gets 3.
         return new TeamIndex( owner.countObjects(Base.class) + 1 );
      }
      else
      {
         return new TeamIndex( ((JComboBox)input).getSelectedIndex() );
      }
   }

   public final void writeBytes(Buffer output)
   {
      output.putLongOffset(getTeam(), 2);
   }

	public final static Object fromBytes(Buffer input)
	{
		return new TeamIndex(input.getIntOffset(2));
	}

}
