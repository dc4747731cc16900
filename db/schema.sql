-- The two databases the programs connect to: mtc_project (item banks, constraints) and TopicNT
-- (construction results). Running it again keeps the rows already there.
CREATE DATABASE IF NOT EXISTS mtc_project CHARACTER SET utf8mb4;
USE mtc_project;

CREATE TABLE IF NOT EXISTS subject (
	subject_id INT AUTO_INCREMENT PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS topic (
	topic_id INT AUTO_INCREMENT PRIMARY KEY,
	topic_name VARCHAR(255),
	subject_id INT
);

CREATE TABLE IF NOT EXISTS item (
	item_id INT AUTO_INCREMENT PRIMARY KEY,
	cat_id INT,
	type INT,
	question TEXT,
	refer VARCHAR(255),
	author_id INT,
	topic_id INT,
	subject_id INT
);

CREATE TABLE IF NOT EXISTS choice (
	choice_id INT AUTO_INCREMENT PRIMARY KEY,
	`order` INT,
	item_id INT,
	content TEXT
);

CREATE TABLE IF NOT EXISTS answer (
	item_id INT,
	choice_id INT
);

CREATE TABLE IF NOT EXISTS item_param (
	a DOUBLE,
	b DOUBLE,
	time DOUBLE,
	item_id INT
);

CREATE TABLE IF NOT EXISTS `constraint` (
	constraint_id INT AUTO_INCREMENT PRIMARY KEY,
	constraint_name VARCHAR(255),
	difficulty_target DOUBLE,
	subject_id INT,
	topic_id INT,
	total_item INT,
	total_form INT,
	duplicate_rate DOUBLE
);

CREATE TABLE IF NOT EXISTS ItemBank (
	ItemBankID INT AUTO_INCREMENT PRIMARY KEY,
	Subject VARCHAR(255),
	QuantityItem INT,
	AverageDL DOUBLE,
	SD DOUBLE,
	theta1 DOUBLE,
	theta2 DOUBLE,
	theta3 DOUBLE,
	theta4 DOUBLE,
	theta5 DOUBLE
);

CREATE TABLE IF NOT EXISTS itemData (
	subject VARCHAR(255),
	ItemBankID INT,
	difficultyLevel DOUBLE,
	theta1 DOUBLE,
	theta2 DOUBLE,
	theta3 DOUBLE,
	theta4 DOUBLE,
	theta5 DOUBLE
);

CREATE TABLE IF NOT EXISTS testtable (
	id INT,
	text VARCHAR(255),
	price DOUBLE
);

CREATE DATABASE IF NOT EXISTS TopicNT;
USE TopicNT;

CREATE TABLE IF NOT EXISTS ResultSet (
	ResultID INT AUTO_INCREMENT PRIMARY KEY,
	constraintsID INT,
	AverageSADs DOUBLE,
	SD DOUBLE,
	StepATime BIGINT,
	StepBTime BIGINT,
	IsSuccess INT,
	theta1 DOUBLE,
	theta2 DOUBLE,
	theta3 DOUBLE,
	theta4 DOUBLE,
	theta5 DOUBLE
);

CREATE TABLE IF NOT EXISTS SelectedTestForm (
	ResultID INT,
	SelectedTestFormID INT,
	ItemID INT,
	SD DOUBLE,
	AvgSADs DOUBLE,
	theta1 DOUBLE,
	theta2 DOUBLE,
	theta3 DOUBLE,
	theta4 DOUBLE,
	theta5 DOUBLE
);
