/*
 * Actions a fragment can ask its host activity for: solving, loading and saving matrices,
 * scanning, and opening settings, help or file screens.
 */
package math.matrixsolver.ui.activities;

import com.github.kiprobinson.bigfraction.BigFraction;

public interface TransactionManager {
    void showAnswerMatrix(BigFraction[][] matrix);

    void goBack();

    void loadMatrix(BigFraction[][] matrix);

    void showFileManager(BigFraction[][] matrix);

    void showQrScanning();

    void showSettings();

    void showHelp();

    void startLoadingFromFile();

    void startSavingToFile();
}
