/*
 * Picks an index in 0..size-1, giving each option a weight of max(0, 100 - count × penalty) so
 * that recently picked options come up less often. Each pick adds one to its option's count;
 * whenever the total of the counts exceeds size, every count is lowered by one.
 */
package Game;

import java.util.Random;

//Not synchronized
public class WeightedRandom
{

    Random random = new Random((int)(1000000000*Math.random()));
    int size;
    int penalty;
    int[] counts;//counts for weights
    public WeightedRandom(int size, int penalty)
    {
        this.size = size;
        this.penalty = penalty;
        counts = new int[size];
    }
    public final int getSize()
    {
        return size;
    }
    //
    //Returns a random option from 0..size-1, favouring rarely picked ones
    //
    public final int pick()
    {
        double chanceSum = 0;
        for(int i=0;i<size;i++)
        {
            chanceSum += weight(i);
        }
        double chooseIndex = chanceSum * random.nextDouble();
        double min = 0;
        double max = 0;
        for(int i=0;i<size;i++)
        {
            max = min+weight(i);
            if(chooseIndex >= min && chooseIndex <=max)
            {
                counts[i]++;
                int totChoices = 0;
                for(int j=0;j<size;j++)
                {
                    totChoices +=counts[j];
                }
                // For example, with size 3 and counts {0, 3, 1}, the total of 4 drops to 1, giving
                // {-1, 2, 0}; a negative count raises that option's weight above 100.
                while(totChoices >size)
                {
                    for(int j=0;j<size;j++)
                    {
                        counts[j]--;//adjust scale- this pops weights
                    }
                    totChoices -=size;
                }
                return i;
            }
            else
            {
                min = max;
            }
        }
        System.out.println("Error RandomCollection::getChance");
        return 0;
    }
    private double weight(int i)
    {
        return Math.max(0,100-counts[i]*penalty);
    }
    
}
