package com.talrivio.console;

/**
 * Hides a password while it is typed. Until stopMasking is called the line is rewritten every
 * millisecond as the prompt followed by blanks, with the cursor left just after the prompt, so
 * each character the terminal echoes is wiped at once.
 */
public class MaskingThread extends Thread
{
    private volatile boolean bMasking=true;
    private String sPrompt;

    public MaskingThread(String sPrompt)
    {
        this.sPrompt=sPrompt;
        // A thread left masking must not keep the program alive.
        setDaemon(true);
    }

    public void run()
    {
        while(bMasking)
        {
            System.out.print("\r"+sPrompt+"          \r"+sPrompt);
            System.out.flush();
            try{ Thread.sleep(1); } catch(InterruptedException ie) {}
        }
    }

    public void stopMasking()
    {
        bMasking=false;
        interrupt();
    }
}
