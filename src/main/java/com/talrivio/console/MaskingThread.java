package com.talrivio.console;

/**
 * Hides a password while it is typed. Until stopMasking is called the line is blanked and the
 * prompt written again every millisecond, with the cursor left just after the prompt, so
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
        String sBlank=sPrompt.replaceAll(".", " ")+"          ";
        boolean bRewritten=false;
        while(bMasking)
        {
            System.out.print("\r"+sBlank+"\r"+sPrompt);
            System.out.flush();
            bRewritten=true;
            try{ Thread.sleep(1); } catch(InterruptedException ie) {}
        }

        // Enter may have moved the cursor to the next line before the last rewrite: clear it.
        if (bRewritten)
        {
            System.out.print("\r"+sBlank+"\r");
            System.out.flush();
        }
    }

    public void stopMasking()
    {
        bMasking=false;
        interrupt();
    }
}
